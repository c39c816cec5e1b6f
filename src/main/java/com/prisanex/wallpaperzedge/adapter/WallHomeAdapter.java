/*
 * Builds the home feed from one shared image list: position 0 is a header and every later position
 * is a wallpaper tile. The header shows one randomly chosen image and a link to a full grid for
 * AdsManager.KEYWORD_HOMEFRAGMENT. It also has a link that switches the HomeActivity pager to
 * index 1 and a nested three-column category grid through WallCatAdapter in home mode. Tiles and
 * the header image open WallDetailActivity with the image's id, URL and title, then show an
 * interstitial. The item count equals the image count, so the image at index 0 never appears as a
 * tile.
 */
package com.prisanex.wallpaperzedge.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisanex.wallpaperzedge.HomeActivity;
import com.prisanex.wallpaperzedge.R;
import com.prisanex.wallpaperzedge.WallDetailActivity;
import com.prisanex.wallpaperzedge.WallGridActivity;
import com.prisanex.wallpaperzedge.async.Image;
import com.prisanex.wallpaperzedge.async.WallCat;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import java.util.List;
import java.util.Random;

public class WallHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 0;
    private final int VIEW_HEAD = 1;

    private final List<Image> imageList;

    private final List<WallCat> categoryList;

    /**
     * Held as HomeActivity rather than a plain Activity because the header reaches its viewPager
     * field.
     */
    private final HomeActivity context;

    public WallHomeAdapter(HomeActivity context, List<Image> imageList, List<WallCat> categoryList) {
        this.context = context;
        this.imageList = imageList;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only the two codes from getItemViewType reach here.
        if (viewType == VIEW_HEAD) {
            return new HeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_head, parent, false));
        } else if (viewType == VIEW_ITEM) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_image, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderMain, final int position) {

        // A fresh spinner is built on each bind and used as Glide's placeholder for whichever
        // holder is being bound.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.ADD);
        circularProgressDrawable.start();

        if (holderMain instanceof HeadHolder) {
            HeadHolder holder = (HeadHolder) holderMain;
            // A new random index is drawn each time the header is bound, so its image can change
            // on rebind. The list must not be empty, which holds whenever position 0 is bound
            // because the item count is the list size. With 12 images the pick is any index from 0
            // to 11.
            final Image image = imageList.get(new Random().nextInt(imageList.size()));
            Glide.with(context)
                    .load(Uri.parse(image.getImageUrl()))
                    .error(R.drawable.ic_placeholder_wallpaper)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(circularProgressDrawable)
                    .into(holder.wallpaper_image);

            holder.wallpaper_image.setOnClickListener(view -> {
                Intent intent = new Intent(context, WallDetailActivity.class);
                intent.putExtra("imageid", image.getId());
                intent.putExtra("image", image.getImageUrl());
                intent.putExtra("title", image.getTitle());
                // The transition is set right after startActivity, so it applies to that call.
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                AdsManager.ShowInterstitial(context);
            });

            holder.image_view_item_view_more.setOnClickListener(view -> {
                Intent intent = new Intent(context, WallGridActivity.class);
                // The grid opens with the keyword from AdsManager rather than a category title.
                intent.putExtra("titlecat", AdsManager.KEYWORD_HOMEFRAGMENT);
                context.startActivity(intent);
                AdsManager.ShowInterstitial(context);
            });


            // Any value of AdsManager.SHOW_CATEGORY other than "yes" hides the category section.
            if(AdsManager.SHOW_CATEGORY.equals("yes")){
                holder.category.setVisibility(View.VISIBLE);
            }else{
                holder.category.setVisibility(View.GONE);
            }

            holder.image_view_item_view_cat.setOnClickListener(view -> {
                // Switches the host's pager to index 1 instead of starting an activity.
                context.viewPager.setCurrentItem(1);
            });

            // A new WallCatAdapter and layout manager are built on each header bind. Home mode
            // caps the nested grid at three categories, which fills one row of its three columns.
            WallCatAdapter recyclerAdapter = new WallCatAdapter(context, categoryList,"home");
            holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            holder.recyclerView.setLayoutManager(gridLayoutManager);
            holder.recyclerView.setAdapter(recyclerAdapter);

            ((StaggeredGridLayoutManager.LayoutParams) holderMain.itemView.getLayoutParams()).setFullSpan(true);

        } else if (holderMain instanceof ItemHolder) {
            ItemHolder holder = (ItemHolder) holderMain;
            // Tiles read imageList at their own position, so the image at index 0 is reached only
            // through the header's random pick.
            final Image image = imageList.get(position);
            Glide.with(context)
                    .load(Uri.parse(image.getImageUrl()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(circularProgressDrawable)
                    .into(holder.wallpaper_image);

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
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, and every other position is an image tile.
        if (position == 0) {
            return VIEW_HEAD;
        } else {
            return VIEW_ITEM;
        }
    }

    /**
     * Holds the header's image, the two link icons, the nested category grid and the category
     * section container.
     */
    static class HeadHolder extends RecyclerView.ViewHolder {

        ImageView wallpaper_image, image_view_item_view_more, image_view_item_view_cat;
        RecyclerView recyclerView;
        LinearLayout category;


        HeadHolder(View v) {
            super(v);
            wallpaper_image = v.findViewById(R.id.wallpaper_image);
            image_view_item_view_more = v.findViewById(R.id.image_view_item_view_more);
            image_view_item_view_cat = v.findViewById(R.id.image_view_item_view_cat);
            recyclerView = v.findViewById(R.id.categoryList);
            category = v.findViewById(R.id.category);

        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView wallpaper_image;

        ItemHolder(View v) {
            super(v);
            wallpaper_image = v.findViewById(R.id.wallpaper_image);

        }
    }
}
