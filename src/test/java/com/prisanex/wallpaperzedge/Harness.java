package com.prisanex.wallpaperzedge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.WallpaperServer;

/**
 * Runs the app against the stand-in server, started in-process on a free port for each class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public abstract class Harness {

    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which pointAppAtServer reads back.
        server = WallpaperServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void pointAppAtServer() {
        // The AdsManager fields are static and tests change them, so they are reset before each
        // test. URL_JSON must follow SERVER_URL.
        AdsManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        AdsManager.URL_JSON = AdsManager.SERVER_URL + "/config";
        AdsManager.STATUS_APP = "0";
        AdsManager.SHOW_CATEGORY = "yes";
        AdsManager.KEYWORD_HOMEFRAGMENT = "popular";
        AdsManager.INTERVAL = 3;
        // Clears what the shadow recorded in the previous test.
        WallpaperShadow.home = WallpaperShadow.lock = null;
    }

    /** Has the server answer GET path with these bytes while the class runs. */
    static void serve(String path, byte[] body) {
        // createContext throws if the path already has a handler, so each path can be served once
        // per class.
        server.createContext(path, exchange -> {
            // The length is given up front, so the reply has a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    // AppCompat remembers every live activity across tests, so each test destroys its own; Glide
    // and FileProvider remember the last test's folders.
    @After
    public void tearDown() throws ReflectiveOperationException {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        Glide.tearDown();
        // FileProvider's private static sCache, reached by reflection and emptied.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The view of the home page of this type. */
    static View page(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " is not a page");
    }

    /** Runs the main looper, 100 ms of app time a step, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, counted across all the steps.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            run(100);
        }
    }

    static void run(long ms) {
        try {
            // A short real sleep lets background threads, such as Zedge's pool, make progress
            // between looper steps.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Advances the main looper's clock and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What a person's pull on a SwipeRefreshLayout ends in: its listener's onRefresh. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Whether a shown view under root holds exactly this text. */
    static boolean shows(View root, String text) {
        // isShown is false if this view or any ancestor is hidden, so hidden subtrees are skipped.
        if (!root.isShown()) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
