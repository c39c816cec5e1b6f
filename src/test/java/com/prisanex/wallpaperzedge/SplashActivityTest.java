/*
 * Tests the launch path of SplashActivity: loading the remote config, drawing the waves, and the
 * dialogs for no network, a failed or broken response, and an app notice. The config URL and its
 * values live in AdsManager statics. Tests therefore point URL_JSON at other paths given to serve
 * and read the statics back after the load. Each outcome is seen through the started intents, the
 * dialog text and whether the activity is finishing.
 */
package com.prisanex.wallpaperzedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class SplashActivityTest extends Harness {

    @Test
    public void launchLoadsConfigDrawsWavesAndOpensHome() {
        // Both values are blanked first, so finding popular and 3 after the load proves they came
        // from the config.
        AdsManager.KEYWORD_HOMEFRAGMENT = "";
        AdsManager.INTERVAL = 0;
        SplashActivity splash = start(SplashActivity.class, null);
        // The wave view is drawn into a 320 by 470 bitmap. A pixel with non-zero alpha in the
        // bottom row, at x 160, shows that the wave reaches the bottom edge.
        Bitmap waves = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        splash.findViewById(R.id.wave_three).draw(new Canvas(waves));
        assertNotEquals(0, Color.alpha(waves.getPixel(160, 469)));

        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("popular", AdsManager.KEYWORD_HOMEFRAGMENT);
        assertEquals(3, AdsManager.INTERVAL);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsRetryAndExit() {
        // A null active network makes the device look offline, so the dialog opens before any
        // request is made.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "No internet connections!"));

        Button retry = dialog.findViewById(R.id.btn2);
        assertEquals("RETRY", retry.getText().toString());
        retry.performClick();
        // Still offline: a new dialog replaces the old one.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        // The old dialog is dismissed, and the replacement is the one showing.
        assertTrue(!dialog.isShowing() && ShadowDialog.getLatestDialog().isShowing());

        Button exit = ShadowDialog.getLatestDialog().findViewById(R.id.btn1);
        assertEquals("EXIT", exit.getText().toString());
        exit.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedRequestShowsErrorAndRetryLoadsAgain() {
        // A path with no config behind it makes the request fail and opens the error dialog.
        AdsManager.URL_JSON = AdsManager.SERVER_URL + "/missing";
        SplashActivity splash = start(SplashActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Failed to retrieve daya"));

        // The URL is set back before Retry, so the retry loads the real config and opens
        // HomeActivity.
        AdsManager.URL_JSON = AdsManager.SERVER_URL + "/config";
        dialog.findViewById(R.id.btn2).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusAppOneShowsNoticeWhoseDownloadOpensLink() throws Exception {
        // The config file is served under a new path with status_app set to 1, which makes the
        // splash show the notice dialog instead of moving on.
        serve("/notice", config().replace("\"status_app\": \"0\"", "\"status_app\": \"1\"").getBytes(StandardCharsets.UTF_8));
        AdsManager.URL_JSON = AdsManager.SERVER_URL + "/notice";
        SplashActivity splash = start(SplashActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), splash.getString(R.string.message)));
        assertEquals("LATER", ((Button) dialog.findViewById(R.id.btn1)).getText().toString());

        dialog.findViewById(R.id.btn2).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AdsManager.LINK_REDIRECT, link.getDataString());
        assertTrue(AdsManager.LINK_REDIRECT.startsWith("https://"));
        assertTrue(splash.isFinishing());
    }

    /**
     * Reads the config from a path relative to the working directory, so these tests depend on
     * being run from the project root.
     */
    static String config() throws Exception {
        return Files.readString(Path.of("stubs/server/data/config.json"));
    }

    @Test
    public void brokenConfigShowsErrorInsteadOfHangingOrCrashing() throws Exception {
        // An empty interstitial_counter and a body that is not JSON must both end in the error
        // dialog.
        serve("/counter", config().replace("\"interstitial_counter\": \"3\"", "\"interstitial_counter\": \"\"")
                .getBytes(StandardCharsets.UTF_8));
        serve("/garbled", "<html>".getBytes(StandardCharsets.UTF_8));
        for (String path : new String[]{"/counter", "/garbled"}) {
            AdsManager.URL_JSON = AdsManager.SERVER_URL + path;
            start(SplashActivity.class, null);
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Failed to retrieve daya"));
            // Clearing the dialogs lets the next loop's wait see only the dialog from its own
            // launch.
            ShadowDialog.reset();
        }
    }
}
