/*
 * Builds the home feed: a three-column staggered grid that mixes a category list, fetched as JSON
 * with Volley, with wallpaper images from a paged keyword search. Both lists are held by the
 * adapter by reference. On the first view creation and on each swipe refresh, the state resets to
 * page 1, loadCategory starts, and loadImage is posted three seconds later. A scroll listener
 * calls loadImage for the next page when the grid nears its end, and canLoadMore is held false
 * while that scroll-triggered load is pending. page, canLoadMore and the lists are changed only on
 * the main thread, including in the search callback, which moves there through runOnUiThread.
 */
package com.prisanex.wallpaperzedge.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.prisanex.wallpaperzedge.HomeActivity;
import com.prisanex.wallpaperzedge.R;
import com.prisanex.wallpaperzedge.adapter.WallHomeAdapter;
import com.prisanex.wallpaperzedge.async.Image;
import com.prisanex.wallpaperzedge.async.WallCat;
import com.prisanex.wallpaperzedge.async.Zedge;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Both lists are final and passed to the adapter, so they outlive a recreated view and every
     * load fills them in place.
     */
    private final List<WallCat> categoryList = new ArrayList<>();
    private final List<Image> imageList = new ArrayList<>();

    private StaggeredGridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private ShimmerFrameLayout lyt_shimmer;
    private SwipeRefreshLayout swipe_refresh_layout_movies_fragment;
    private RelativeLayout relative_layout_load_more_movies_fragment;

    /**
     * This is the gate for infinite scroll: the scroll listener clears it before starting a load,
     * and only a successful image load sets it again.
     */
    private boolean canLoadMore = true;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * The next search page to request; it starts at 1 and rises by one per successful image load.
     */
    private int page;

    private HomeActivity activity;
    private ImageView noWallpaper;
    private WallHomeAdapter recyclerAdapter;
    /**
     * Fields survive when only the view is destroyed and recreated, so this flag keeps a returning
     * view from reloading and duplicating the lists.
     */
    private boolean loaded = false;
    private RequestQueue requestQueue;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        setHasOptionsMenu(true);

        swipe_refresh_layout_movies_fragment = rootView.findViewById(R.id.swipe_refresh_layout_movies_fragment);

        relative_layout_load_more_movies_fragment = rootView.findViewById(R.id.relative_layout_load_more_movies_fragment);

        lyt_shimmer = rootView.findViewById(R.id.shimmer_view_container);

        recyclerView = rootView.findViewById(R.id.wallpaperList);

        noWallpaper = rootView.findViewById(R.id.no_wallpaper);

        gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerAdapter = new WallHomeAdapter(activity, imageList, categoryList);
        recyclerView.setAdapter(recyclerAdapter);

        if (!loaded) {
            loaded = true;
            page = 1;
            canLoadMore = true;
            categoryList.clear();
            loadCategory();
            imageList.clear();
            // Load categories first, then images after a three-second delay
            new Handler(Looper.getMainLooper()).postDelayed(this::loadImage, 3000);
        }

        swipe_refresh_layout_movies_fragment.setOnRefreshListener(() -> {
            page = 1;
            canLoadMore = true;
            categoryList.clear();
            loadCategory();
            imageList.clear();
            // Notifying right after clearing empties the grid at once, before the delayed image
            // load brings new items.
            recyclerAdapter.notifyDataSetChanged();
            // Load categories first, then images after a three-second delay
            new Handler(Looper.getMainLooper()).postDelayed(this::loadImage, 3000);
            swipe_refresh_layout_movies_fragment.setRefreshing(false);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    // StaggeredGridLayoutManager gives one last-visible position per span, so the
                    // largest is taken as the furthest item shown.
                    pastVisiblesItems = getLastVisibleItem(gridLayoutManager.findLastVisibleItemPositions(null));
                    if (canLoadMore) {
                        // A load starts when the visible children plus that position reach the
                        // item count. For example, with 12 children, last position 29 and 40
                        // items, 12 + 29 = 41 ≥ 40, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            canLoadMore = false;
                            loadImage();
                        }
                    }
                }

            }
        });

        return rootView;
    }

    private void loadCategory() {
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, AdsManager.URL_JSON,
                s -> {
                    try {
                        final JSONObject obj = new JSONObject(s);
                        final JSONArray dataArray = obj.getJSONArray("DATA");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataobj = dataArray.getJSONObject(i);
                            WallCat categoryModel = new WallCat();
                            categoryModel.setTitle_search(dataobj.getString("title_search"));
                            categoryModel.setImage_url(dataobj.getString("image_url"));
                            categoryList.add(categoryModel);
                        }
                        // Categories land in the shared list on the main thread, since Volley
                        // delivers responses there, and the adapter is notified once for the whole
                        // batch.
                        recyclerAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Some error occurred!! : " + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                },
                e -> Toast.makeText(activity,
                        "Some error occurred!! : " + e.toString(), Toast.LENGTH_SHORT)
                        .show());
        // One queue serves every load of this page, so refreshes start no new threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the largest of the per-span positions; for example, [7, 9, 8] yields 9.
     */
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = lastVisibleItemPositions[0];
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    private void loadImage() {
        noWallpaper.setVisibility(View.GONE);
        // The first page shows the full-screen shimmer; later pages show only the smaller
        // load-more view at the bottom.
        if (page == 1) {
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            relative_layout_load_more_movies_fragment.setVisibility(View.VISIBLE);
        }
        // The callback may run off the main thread, so all view and list changes go through
        // runOnUiThread.
        final int requested = page;
        // requested is a snapshot of page taken on the main thread before the asynchronous search.
        // A swipe refresh that resets page to 1 in the meantime makes a later page's result fail
        // the check in the callback.
        Zedge.Companion.getWallpaperInstance().search(AdsManager.KEYWORD_HOMEFRAGMENT, page, result -> {
            if (result.isSuccessful()) {
                activity.runOnUiThread(() -> {
                    // A page that is no longer the one expected, as one asked for before a
                    // refresh, is dropped.
                    if (requested != page) {
                        return;
                    }
                    for (Image image : result.getImages()) {
                        // Only images whose getLicensed() is false are added, so a page made up
                        // only of licensed images leaves the list unchanged yet still advances
                        // page.
                        if (!image.getLicensed()) {
                            // Items are added to the adapter's list just before it is notified.
                            imageList.add(image);
                        }
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    lyt_shimmer.setVisibility(View.GONE);
                    lyt_shimmer.stopShimmer();
                    relative_layout_load_more_movies_fragment.setVisibility(View.GONE);
                    recyclerAdapter.notifyDataSetChanged();
                    // The page number and loading gate advance only on success; after a failure
                    // canLoadMore stays false, so scrolling will not retry.
                    page++;
                    canLoadMore = true;
                    // This checks the whole list, not just this page, so a fully filtered page
                    // after earlier results keeps the empty image hidden.
                    if (imageList.size() > 0) {
                        noWallpaper.setVisibility(View.GONE);
                    } else {
                        noWallpaper.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                activity.runOnUiThread(() -> {
                    // On failure, whatever is already in the grid stays visible. The empty image
                    // appears only if no image has loaded so far, and the search result's content
                    // text is shown as a toast.
                    recyclerView.setVisibility(View.VISIBLE);
                    lyt_shimmer.setVisibility(View.GONE);
                    lyt_shimmer.stopShimmer();
                    relative_layout_load_more_movies_fragment.setVisibility(View.GONE);
                    noWallpaper.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
                    Toast.makeText(activity, result.getContentText(), Toast.LENGTH_SHORT).show();
                });
            }
            // The search callback must return a value, so the lambda ends by returning null.
            return null;
        });
    }

}
