package com.prisanex.wallpaperzedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WallGridActivityTest extends Harness {

    /**
     * The keyword travels as titlecat, the same extra that search and the home links set.
     */
    static WallGridActivity grid(String keyword) {
        return start(WallGridActivity.class, new Intent().putExtra("titlecat", keyword));
    }

    @Test
    public void keywordGivesItsWallpapersPageByPageLeavingOutLicensedOnes() throws Exception {
        WallGridActivity grid = grid("popular");
        RecyclerView list = grid.findViewById(R.id.wallpaperList);
        // Page 1 holds 10 matches, one of them licensed.
        waitFor(() -> list.getChildCount() == 9);
        list.scrollBy(0, 5000);
        // Page 2 adds another 9.
        waitFor(() -> list.getAdapter().getItemCount() == 18);
        // Page 3 is past the end: nothing is added and the empty view stays hidden.
        list.scrollBy(0, 5000);
        // Gives the page 3 request time to come back.
        run(2000);
        assertEquals(18, list.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.findViewById(R.id.no_wallpaper).getVisibility());

        // A refresh at the top while page 3 is asked for again: the grid empties at once and can
        // still be scrolled, and the late page 3 is dropped, so the next page asked for is 2.
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
        list.scrollBy(0, -5000);
        pullToRefresh(grid.findViewById(R.id.swipe_refresh_layout_movies_fragment));
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 18);
    }

    @Test
    public void noMatchShowsEmptyViewAndFailureShowsToast() {
        WallGridActivity grid = grid("no such keyword");
        waitFor(() -> grid.findViewById(R.id.no_wallpaper).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.wallpaperList)).getAdapter().getItemCount());
        // No match is not an error, so no toast shows.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Nothing listens on port 1, so every request fails.
        AdsManager.SERVER_URL = "http://127.0.0.1:1";
        WallGridActivity failed = grid("popular");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A failed load shows the empty view as well as the toast.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.no_wallpaper).getVisibility());
    }
}
