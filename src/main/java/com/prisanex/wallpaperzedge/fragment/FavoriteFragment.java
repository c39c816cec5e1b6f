/*
 * Lists the wallpapers saved as favorites in a three-column staggered grid, read from a local
 * database through FavoriteDao. The DAO is obtained in onCreateView. displayData is called from
 * onResume and from the swipe-to-refresh listener, so the grid is rebuilt from the database each
 * time the fragment comes back to the foreground or the user pulls down. displayData converts each
 * stored favorite with original() and copies it into imageList, which the adapter holds by
 * reference.
 */
package com.prisanex.wallpaperzedge.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.prisanex.wallpaperzedge.HomeActivity;
import com.prisanex.wallpaperzedge.R;
import com.prisanex.wallpaperzedge.adapter.WallSubAdapter;
import com.prisanex.wallpaperzedge.async.Image;
import com.prisanex.wallpaperzedge.database.FavoriteDao;
import com.prisanex.wallpaperzedge.database.FavoriteDatabase;
import com.prisanex.wallpaperzedge.database.FavoriteImage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment {

    /**
     * The list is static, so every instance of this fragment and its adapter share one list;
     * displayData clears it before refilling it.
     */
    private static final List<Image> imageList = new ArrayList<>();

    private RecyclerView recyclerView;
    private ShimmerFrameLayout lyt_shimmer;
    private SwipeRefreshLayout swipe_refresh_layout_movies_fragment;

    private HomeActivity activity;
    private FavoriteDao db;
    private ImageView noWallpaper;
    private WallSubAdapter recyclerAdapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_fav, container, false);

        // This must be assigned here because onResume, which runs after onCreateView, calls
        // db.getAllFavorite().
        db = FavoriteDatabase.getDb(activity).get();

        swipe_refresh_layout_movies_fragment = rootView.findViewById(R.id.swipe_refresh_layout_movies_fragment);

        lyt_shimmer = rootView.findViewById(R.id.shimmer_view_container);

        recyclerView = rootView.findViewById(R.id.wallpaperList);

        noWallpaper = rootView.findViewById(R.id.no_wallpaper);

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerAdapter = new WallSubAdapter(activity, imageList);
        recyclerView.setAdapter(recyclerAdapter);

        swipe_refresh_layout_movies_fragment.setOnRefreshListener(() -> {
            // getAllFavorite returns the list directly on the main thread, so the spinner can be
            // cleared as soon as displayData returns.
            displayData(db.getAllFavorite());
            swipe_refresh_layout_movies_fragment.setRefreshing(false);
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        displayData(db.getAllFavorite());
    }

    private void displayData(final List<FavoriteImage> favorites) {
        lyt_shimmer.setVisibility(View.VISIBLE);
        lyt_shimmer.startShimmer();
        imageList.clear();
        // With no favorites, the grid is hidden and the empty image is shown instead.
        if (favorites.size() != 0) {
            for (FavoriteImage favoriteImage : favorites) {
                imageList.add(favoriteImage.original());
            }
            recyclerAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
            noWallpaper.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
            noWallpaper.setVisibility(View.VISIBLE);
        }
    }

}
