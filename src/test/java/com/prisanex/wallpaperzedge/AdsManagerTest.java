/*
 * Counts ad calls logged under the AlienAds tag. It checks that each of four screens shows one
 * banner, and that three wallpaper taps on the grid lead to exactly one interstitial.
 */
package com.prisanex.wallpaperzedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class AdsManagerTest extends Harness {

    /**
     * Messages logged under the AlienAds tag that start with call, such as "ShowInterstitial".
     */
    static List<String> ads(String call) {
        return ShadowLog.getLogsForTag("AlienAds").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(call)).collect(Collectors.toList());
    }

    @Test
    public void bannersOnEachScreenAndInterstitialOnEveryThirdTap() {
        start(HomeActivity.class, null);
        start(WallDetailActivity.class, new Intent().putExtra("imageid", "w01"));
        start(ActivityCropWallpaper.class, new Intent().putExtra("image_url", AdsManager.SERVER_URL + "/image/w01"));
        WallGridActivity grid = WallGridActivityTest.grid("popular");
        for (String screen : new String[]{"HomeActivity", "WallDetailActivity", "ActivityCropWallpaper", "WallGridActivity"}) {
            assertTrue(screen, ads("ShowBanner screen=" + screen + " container=admob_banner_view_container ").size() == 1);
        }

        RecyclerView list = grid.findViewById(R.id.wallpaperList);
        waitFor(() -> list.getChildCount() == 9);
        // With INTERVAL at 1, this call shows an ad and resets AdsManager's counter to 0, whatever
        // the screens above left there.
        AdsManager.INTERVAL = 1;
        AdsManager.ShowInterstitial(grid);
        AdsManager.INTERVAL = 3;
        // Dropping that ad's log line makes the count below start from zero.
        ShadowLog.clear();
        for (int tap = 1; tap <= 3; tap++) {
            assertEquals(0, ads("ShowInterstitial").size());
            list.getChildAt(tap).findViewById(R.id.wallpaper_image).performClick();
            Intent detail = shadowOf(grid).getNextStartedActivity();
            assertEquals(WallDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertTrue(detail.getStringExtra("image").startsWith(AdsManager.SERVER_URL + "/image/" + detail.getStringExtra("imageid")));
        }
        // Zero is checked before each tap, so this one call comes from tap 3: the counter goes 1,
        // 2, then 3 reaches INTERVAL.
        assertEquals(1, ads("ShowInterstitial").size());
    }
}
