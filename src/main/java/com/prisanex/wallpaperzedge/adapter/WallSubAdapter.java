/*
 * Binds the shared image list from WallGridActivity to grid tiles, loading each image URL with
 * Glide behind a spinner placeholder and an error drawable. Tapping a tile opens
 * WallDetailActivity with the image's id, URL and title, applies a fade transition and asks
 * AdsManager to show an interstitial. The adapter keeps the list object it is given, so the
 * owner's additions appear after it calls notifyDataSetChanged.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisanex.wallpaperzedge.R;
import com.prisanex.wallpaperzedge.WallDetailActivity;
import com.prisanex.wallpaperzedge.async.Image;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import java.util.List;

public class WallSubAdapter extends RecyclerView.Adapter<WallSubAdapter.ItemHolder> {

    /**
     * Same list instance the caller owns; this adapter only reads it.
     */
    private final List<Image> imageList;
    private final Activity context;

    public WallSubAdapter(Activity context, List<Image> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        final Image image = imageList.get(position);
        // A new drawable is made on each bind, so each tile runs its own spinner until Glide
        // replaces it.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.ADD);
        circularProgressDrawable.start();

        Glide.with(context)
                .load(Uri.parse(image.getImageUrl()))
                .error(R.drawable.ic_placeholder_wallpaper)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(circularProgressDrawable)
                .into(holder.wallpaper_image);

        // Captures the image at this bind's position, and the listener is replaced whenever the
        // holder is bound again.
        holder.wallpaper_image.setOnClickListener(view -> {
            Intent intent = new Intent(context, WallDetailActivity.class);
            intent.putExtra("imageid", image.getId());
            intent.putExtra("image", image.getImageUrl());
            intent.putExtra("title", image.getTitle());
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            AdsManager.ShowInterstitial(context);
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the count already includes items the owner added
        // before it notifies the adapter.
        return imageList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView wallpaper_image;

        ItemHolder(View v) {
            super(v);
            wallpaper_image = v.findViewById(R.id.wallpaper_image);
        }
    }
}
