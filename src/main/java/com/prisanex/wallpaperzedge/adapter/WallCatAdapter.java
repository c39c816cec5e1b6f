/*
 * Binds a list of WallCat categories to tiles, each showing the category's search title and its
 * image loaded with Glide. Tapping a tile opens WallGridActivity with that title as the "titlecat"
 * extra, then asks AdsManager to show an interstitial. The mode string limits how many tiles
 * appear, with "home" capping the count at three.
 */
package com.prisanex.wallpaperzedge.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisanex.wallpaperzedge.R;
import com.prisanex.wallpaperzedge.WallGridActivity;
import com.prisanex.wallpaperzedge.async.WallCat;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import java.util.List;

public class WallCatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<WallCat> data;

    private final Activity context;

    /**
     * Must not be null, because getItemCount calls equals on it.
     */
    private String mode;

    public WallCatAdapter(Activity context, List<WallCat> data,String mode) {
        this.context = context;
        this.data = data;
        this.mode = mode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderMain, final int position) {

        MyHolder holder = (MyHolder) holderMain;
        final WallCat wallCat = data.get(position);

        // A new spinning drawable is made on each bind and serves as Glide's placeholder until the
        // image or the error drawable replaces it.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.ADD);
        circularProgressDrawable.start();

        holder.wallpaper_name.setText(wallCat.getTitle_search());

        Glide.with(context)
                .load(Uri.parse(wallCat.getImage_url()))
                .error(R.drawable.ic_placeholder_wallpaper)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(circularProgressDrawable)
                .into(holder.imageView);

        // The listener captures this position's WallCat, and a recycled holder gets a new listener
        // on its next bind.
        holder.imageView.setOnClickListener(view -> {
            Intent intent = new Intent(context, WallGridActivity.class);
            intent.putExtra("titlecat", wallCat.getTitle_search());
            context.startActivity(intent);
            AdsManager.ShowInterstitial(context);
        });

    }

    @Override
    public int getItemCount() {
        // The home screen shows only a preview of the first categories
        if(mode.equals("home")){
            // For example, in home mode 10 categories show 3 tiles and 2 categories show 2; the
            // list itself is not trimmed.
            return Math.min(3, data.size());
        }else{
            return data.size();
        }
    }

    /**
     * Caches the image and title views, looked up once per inflated item layout.
     */
    static class MyHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView wallpaper_name;

        MyHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.wallpaper_image);
            wallpaper_name = itemView.findViewById(R.id.wallpaper_name);

        }
    }
}
