/*
 * Shows wallpapers for the search term in the "titlecat" extra as a three-column staggered grid,
 * loaded page by page. loadImage asks the wallpaper search for the current page. On success it
 * appends the unlicensed results to imageList, the same list WallSubAdapter reads, and then
 * advances page. Loads start once from onCreate, on pull-to-refresh (which resets to page 1 and
 * empties the list), and on scrolling down near the end. canLoadMore keeps scroll loads from
 * overlapping, and a result is applied only while page still equals the page it asked for.
 */
package com.prisanex.wallpaperzedge;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.prisanex.wallpaperzedge.adapter.WallSubAdapter;
import com.prisanex.wallpaperzedge.async.Image;
import com.prisanex.wallpaperzedge.async.Zedge;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;
import com.prisanex.wallpaperzedge.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class WallGridActivity extends AppCompatActivity {

    /**
     * Next page to request, starting at 1. Page 1 shows the full shimmer, and later pages show the
     * footer loader.
     */
    private int page;
    private RelativeLayout relative_layout_load_more_movies_fragment;
    private SwipeRefreshLayout swipe_refresh_layout_movies_fragment;
    private ShimmerFrameLayout lyt_shimmer;
    /**
     * WallSubAdapter holds this same list object, so adding or clearing here changes the grid once
     * the adapter is notified.
     */
    private final List<Image> imageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private WallSubAdapter recyclerAdapter;
    private ImageView noWallpaper;
    /**
     * `canLoadMore` true means no page request is in flight and another may start. `loaded` only
     * guards the first load in onCreate.
     */
    private boolean canLoadMore, loaded;
    private StaggeredGridLayoutManager gridLayoutManager;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    private String titleCat;

    public WallGridActivity() {
        this.page = 1;
        this.loaded = false;
        this.canLoadMore = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wall_grid);

        AdsManager.BannerAds(WallGridActivity.this,findViewById(R.id.admob_banner_view_container));

        ImageView backPres = findViewById(R.id.backPres);
        backPres.setOnClickListener(view -> {
            Tools.animateHeartButton(view);
            onBackPressed();
        });

        // Used as the search term for every page and as the toolbar title. It is set by the
        // category and home adapters when they start this activity.
        titleCat = getIntent().getStringExtra("titlecat");

        TextView title_toolbar = findViewById(R.id.title_toolbar);
        title_toolbar.setText(titleCat);

        swipe_refresh_layout_movies_fragment = findViewById(R.id.swipe_refresh_layout_movies_fragment);
        relative_layout_load_more_movies_fragment = findViewById(R.id.relative_layout_load_more_movies_fragment);
        lyt_shimmer = findViewById(R.id.shimmer_view_container);
        recyclerView = findViewById(R.id.wallpaperList);
        noWallpaper = findViewById(R.id.no_wallpaper);


        gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerAdapter = new WallSubAdapter(WallGridActivity.this, imageList);
        recyclerView.setAdapter(recyclerAdapter);

        // A new instance starts with loaded false, so this runs once per instance, including an
        // instance recreated by the system.
        if (!loaded) {
            loaded = true;
            page = 1;
            canLoadMore = true;
            imageList.clear();
            loadImage();
        }

        // Clears the list and notifies the adapter before requesting page 1, so old rows vanish at
        // once. The refresh spinner is hidden right away because the page-1 shimmer shows progress
        // instead.
        swipe_refresh_layout_movies_fragment.setOnRefreshListener(() -> {
            page = 1;
            canLoadMore = true;
            imageList.clear();
            recyclerAdapter.notifyDataSetChanged();
            loadImage();
            swipe_refresh_layout_movies_fragment.setRefreshing(false);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a load.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = getLastVisibleItem(gridLayoutManager.findLastVisibleItemPositions(null));
                    // Loads when the last visible position plus the child count reaches the item
                    // count. For example, with 12 children, last position 20 and 30 items, 32 >=
                    // 30 triggers a load. Clearing `canLoadMore` first blocks repeat calls until
                    // the callback sets it again.
                    if (canLoadMore && visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        canLoadMore = false;
                        loadImage();
                    }
                }
            }
        });

    }

    // Highest last-visible position across all grid spans
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        // Starts from the first span's value, so the array needs at least one entry. With spans at
        // 18, 20 and 19 the result is 20.
        int maxSize = lastVisibleItemPositions[0];
        for (int lastVisibleItemPosition : lastVisibleItemPositions) {
            if (maxSize < lastVisibleItemPosition) {
                maxSize = lastVisibleItemPosition;
            }
        }
        return maxSize;
    }

    /**
     * Shows the progress view for the current page and starts an asynchronous search for titleCat
     * and page. It does not check canLoadMore itself, so callers decide whether a request may
     * start.
     */
    private void loadImage() {
        noWallpaper.setVisibility(View.GONE);
        if (page == 1) {
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            relative_layout_load_more_movies_fragment.setVisibility(View.VISIBLE);
        }
        // The callback may arrive off the main thread, so every view and list change inside is
        // posted with runOnUiThread.
        final int requested = page;
        Zedge.Companion.getWallpaperInstance().search(titleCat, page, imageSearch -> {
            // Failure hides both loaders and shows the empty image only if nothing was loaded
            // before. It also toasts the response's content text, and page stays unchanged.
            if (!imageSearch.isSuccessful()) {
                runOnUiThread(() -> {
                    recyclerView.setVisibility(View.VISIBLE);
                    lyt_shimmer.setVisibility(View.GONE);
                    lyt_shimmer.stopShimmer();
                    relative_layout_load_more_movies_fragment.setVisibility(View.GONE);
                    noWallpaper.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
                    Toast.makeText(WallGridActivity.this, imageSearch.getContentText(), Toast.LENGTH_SHORT).show();
                });
            } else {
                runOnUiThread(() -> {
                    // A page that is no longer the one expected, as one asked for before a
                    // refresh, is dropped.
                    if (requested != page) {
                        return;
                    }
                    // Images whose getLicensed is true are skipped. A page of 20 with 5 licensed
                    // adds 15 rows, and an all-licensed page adds none but still advances page.
                    for (Image image : imageSearch.getImages()) {
                        if (!image.getLicensed()) {
                            imageList.add(image);
                        }
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    lyt_shimmer.setVisibility(View.GONE);
                    lyt_shimmer.stopShimmer();
                    relative_layout_load_more_movies_fragment.setVisibility(View.GONE);
                    recyclerAdapter.notifyDataSetChanged();
                    // The page advances and `canLoadMore` is re-armed only after a successful
                    // response. A failure leaves `canLoadMore` false, so scrolling does not retry.
                    page++;
                    canLoadMore = true;
                    // Shows the empty image when the first page brought nothing or only licensed
                    // images.
                    if (imageList.size() > 0) {
                        noWallpaper.setVisibility(View.GONE);
                    } else {
                        noWallpaper.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        });
    }
}
