/*
 * Robolectric tests of the crop screen against the in-process server. One loads an image, picks
 * the lock-screen option, checks the bitmap given to the wallpaper shadow, and checks that the
 * done button closes the screen. The other checks that a failed load hides the loading view and
 * shows the error snackbar.
 */
package com.prisanex.wallpaperzedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ActivityCropWallpaperTest extends Harness {

    @Test
    public void setsTheCroppedPartAsLockScreen() {
        ActivityCropWallpaper crop = start(ActivityCropWallpaper.class,
                new Intent().putExtra("image_url", AdsManager.SERVER_URL + "/image/w01?w=720&h=1280"));
        waitFor(() -> crop.findViewById(R.id.layLoading).getVisibility() == View.GONE);
        // Glide fits the 720x1280 image into 2000x2000 (1125x2000); the window leaves a tenth
        // (112 and 200 px) on each side.
        WallDetailActivityTest.choose(crop, 1);
        waitFor(() -> WallpaperShadow.lock != null);
        assertSame(crop.bitmap, WallpaperShadow.lock);
        // 901 is 1125 less 112 on each side, and 1600 is 2000 less 200 on each side.
        assertEquals(901, WallpaperShadow.lock.getWidth());
        assertEquals(1600, WallpaperShadow.lock.getHeight());
        // Only the lock screen was set, so home keeps the null that the harness reset gave it.
        assertNull(WallpaperShadow.home);

        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_done) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        // Gives the dialog's click time to finish the activity before the check.
        run(300);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void failedLoadHidesLoadingAndSaysSo() {
        ActivityCropWallpaper crop = start(ActivityCropWallpaper.class,
                new Intent().putExtra("image_url", AdsManager.SERVER_URL + "/image/nope"));
        waitFor(() -> crop.findViewById(R.id.layLoading).getVisibility() == View.GONE);
        waitFor(() -> shows(crop.findViewById(R.id.coordinatorLayout), crop.getString(R.string.snack_bar_error)));
    }
}
