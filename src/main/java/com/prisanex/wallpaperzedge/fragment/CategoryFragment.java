/*
 * Shows wallpaper categories in a two-column grid, fetched once as JSON when the view is created.
 * onCreateView checks connectivity and, if online, starts a Volley GET request. Its response
 * handler parses the DATA array into categoryList, which is the same list the adapter holds, so
 * the handler only has to notify the adapter. A good response hides the shimmer and the empty
 * image. A parse error, an empty array or a network error shows the empty image instead.
 */
package com.prisanex.wallpaperzedge.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.prisanex.wallpaperzedge.R;
import com.prisanex.wallpaperzedge.adapter.WallCatAdapter;
import com.prisanex.wallpaperzedge.async.WallCat;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    /**
     * Shared with mAdapter by reference and filled only by the response handler in loadUrlData.
     */
    private final List<WallCat> categoryList = new ArrayList<>();

    private ShimmerFrameLayout lyt_shimmer;
    private ImageView noWallpaper;
    private WallCatAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cat, container, false);

        lyt_shimmer = rootView.findViewById(R.id.shimmer_view_container);
        noWallpaper = rootView.findViewById(R.id.no_wallpaper);

        // When offline, no request is made, so neither result handler runs and the shimmer and the
        // empty image keep their layout state.
        if (checkConnectivity()) {
            loadUrlData();
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // The request above is queued before this adapter exists. The handlers can still use
        // mAdapter because Volley delivers responses on the main thread, which runs them only
        // after onCreateView has returned and this assignment is done.
        mAdapter = new WallCatAdapter(getActivity(), categoryList, "category");

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(mAdapter);

        return rootView;
    }

    private void loadUrlData() {
        // Clearing first keeps a repeated call from appending the same categories a second time.
        categoryList.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AdsManager.URL_JSON,
                    s -> {
                        try {
                            final JSONObject obj = new JSONObject(s);
                            final JSONArray dataArray = obj.getJSONArray("DATA");
                            // Each element must have the string fields title_search and image_url;
                            // a missing one throws JSONException, which skips the remaining
                            // elements and goes to onFailRequest.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataobj = dataArray.getJSONObject(i);

                                WallCat categoryModel = new WallCat();
                                categoryModel.setTitle_search(dataobj.getString("title_search"));
                                categoryModel.setImage_url(dataobj.getString("image_url"));
                                categoryList.add(categoryModel);
                            }

                            // An empty DATA array counts as a failure, so the user sees the empty
                            // image rather than a blank grid.
                            if (categoryList.isEmpty()) {
                                onFailRequest();
                            } else {
                                displayApiResult();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailRequest();
                        }
                    },
                    e -> {
                        Toast.makeText(getContext(), "Some error occurred!! : " + e.toString(), Toast.LENGTH_SHORT).show();
                        onFailRequest();
                    });
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * This is the common end state for the failure paths: the empty image is shown and the loading
     * placeholder is stopped and hidden.
     */
    private void onFailRequest() {
        noWallpaper.setVisibility(View.VISIBLE);
        lyt_shimmer.setVisibility(View.GONE);
        lyt_shimmer.stopShimmer();
    }

    /**
     * notifyDataSetChanged is needed because items were added straight into the list the adapter
     * holds, with no per-item notifications.
     */
    private void displayApiResult() {
        mAdapter.notifyDataSetChanged();
        noWallpaper.setVisibility(View.GONE);
        lyt_shimmer.setVisibility(View.GONE);
        lyt_shimmer.stopShimmer();
    }

    private boolean checkConnectivity() {
        // This depends on getActivity(), so it must run while the fragment is attached. It returns
        // true only when an active network exists and reports both connected and available.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

}
