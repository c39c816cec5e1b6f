/*
 * Runs the app end to end in Robolectric against a local HTTP server on port 8080, starting from
 * the activity the manifest resolves for MAIN and LAUNCHER. Each activity is built and set up,
 * then its looper is run until it starts another activity or 12 seconds of app time pass. The
 * intent it starts becomes the next activity. The last activity reached is the one drawn to the
 * PNG, and the server is stopped in finally even when a step throws.
 */
package com.prisanex.wallpaperzedge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import stubserver.WallpaperServer;

/**
 * The start: plays the host's part. It starts the stand-in server on the app's default address,
 * launches the manifest's MAIN/LAUNCHER activity, follows each activity it starts, prints each
 * screen's visible text and writes a PNG of the Home screen to target/home.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer server = WallpaperServer.start(8080);
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setPackage limits resolution to this app, and the resolved class name is put back on
            // the intent so the loop can load the class by name.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            Activity activity = null;
            // The loop ends when an activity starts nothing within the wait, which leaves activity
            // as the last one shown.
            while (intent != null) {
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                intent = run(activity, 12000);
                print(activity);
            }
            // The bitmap takes the decor view's laid-out size, and draw fills it with the whole
            // window.
            Bitmap bitmap = Bitmap.createBitmap(activity.getWindow().getDecorView().getWidth(),
                    activity.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/home.png");
        } finally {
            server.stop(0);
        }
    }

    // Runs the main looper for up to ms of app time; returns the activity this one starts, if any.
    private static Intent run(Activity activity, long ms) throws InterruptedException {
        // Each step sleeps 20 ms of real time, giving other threads such as network work time to
        // progress, then idles the looper for 100 ms. For 12000 ms that is 120 steps, about 2.4 s
        // of sleep.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden or offscreen views are skipped along with their whole subtree, so only text that
        // is on screen gets printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
