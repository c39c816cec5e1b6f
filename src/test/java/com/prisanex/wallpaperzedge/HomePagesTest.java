/*
 * Checks the first two pager pages of HomeActivity: the home feed, with its header row, paging,
 * links and pull-to-refresh, and the category grid filled from the config data.
 */
package com.prisanex.wallpaperzedge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.wallpaperzedge.fragment.CategoryFragment;
import com.prisanex.wallpaperzedge.fragment.HomeFragment;

import org.junit.Test;

public class HomePagesTest extends Harness {

    @Test
    public void homeFeedShowsCategoriesFeaturedAndPagedWallpapers() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = page(home, HomeFragment.class).findViewById(R.id.wallpaperList);
        // The wallpapers for the home keyword, licensed ones left out, the first as the header.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        // Row 0 is the header; its nested categoryList shows three category tiles.
        waitFor(() -> ((RecyclerView) list.getChildAt(0).findViewById(R.id.categoryList)).getChildCount() == 3);
        // Scrolling far down asks for the next page, which adds nine more items for 18 in all.
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 18);

        list.scrollToPosition(0);
        run(100);
        // View more in the header opens the grid for the home keyword popular. The category link
        // switches the pager to page 1, the category page.
        list.getChildAt(0).findViewById(R.id.image_view_item_view_more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(WallGridActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("popular", more.getStringExtra("titlecat"));
        list.getChildAt(0).findViewById(R.id.image_view_item_view_cat).performClick();
        assertEquals(1, home.viewPager.getCurrentItem());

        // A refresh reloads from page one, so the count falls back to 9 rather than growing.
        pullToRefresh(page(home, HomeFragment.class).findViewById(R.id.swipe_refresh_layout_movies_fragment));
        waitFor(() -> list.getAdapter().getItemCount() == 9);
    }

    @Test
    public void categoriesPageListsConfigDataAndOpensGridForTile() {
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = page(home, CategoryFragment.class).findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 6);
        // The fifth tile, at index 4, is Space, and tapping its image opens the grid with that
        // name as its keyword.
        assertEquals("Space", ((TextView) list.getChildAt(4).findViewById(R.id.wallpaper_name)).getText().toString());
        list.getChildAt(4).findViewById(R.id.wallpaper_image).performClick();
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertEquals(WallGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("Space", grid.getStringExtra("titlecat"));
    }
}
