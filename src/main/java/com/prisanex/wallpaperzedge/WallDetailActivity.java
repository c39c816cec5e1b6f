/*
 * Shows one wallpaper whose id, preview address and title come from the launching intent, with a
 * blurred copy of the preview behind it and a heart that toggles it in the favorites table. The id
 * is sent to the async client's directUrl lookup. On success the full image goes into the zoomable
 * view, and loadView wires the share, save and set buttons to the returned address. Each action
 * shows the loading overlay, fetches that address again through Glide and hands the bytes or
 * bitmap on. The overlay is hidden after a 2.5 s delay on success, or at once through loadFailed
 * or a failure branch.
 */
package com.prisanex.wallpaperzedge;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.prisanex.wallpaperzedge.async.Zedge;
import com.prisanex.wallpaperzedge.database.FavoriteDao;
import com.prisanex.wallpaperzedge.database.FavoriteDatabase;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;
import com.prisanex.wallpaperzedge.util.BlurImage;
import com.prisanex.wallpaperzedge.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class WallDetailActivity extends AppCompatActivity {

    /**
     * Zoomable view that gets the full image only after the direct-address lookup succeeds.
     */
    private PhotoView imageView;
    /**
     * Full-screen overlay shown while work runs; txtDetail below it carries the status text for
     * the current step.
     */
    private LinearLayout layLoading;
    private TextView txtDetail;
    private ImageView imgFav;
    private ImageView imgBlur;
    CoordinatorLayout parent_view;
    private View lyt_action;
    /**
     * Label of the row chosen in the set-wallpaper dialog, later matched by text against string
     * resources rather than by index.
     */
    private String single_choice_selected;
    /**
     * Filled from the intent extras in onCreate; urlImage feeds only the blurred background and
     * the favorites row, while the actions use the address returned by the lookup.
     */
    String imgId, urlImage, imgTitle;

    /**
     * Favorites access object used on the calling thread for every lookup, insert and delete in
     * this screen.
     */
    private FavoriteDao dbFav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.transparentStatusBar(this);

        setContentView(R.layout.activity_detail_wall);
      RelativeLayout mAdViewContainer = findViewById(R.id.admob_banner_view_container);
      AdsManager.BannerAds(this, mAdViewContainer);

        dbFav = FavoriteDatabase.getDb(WallDetailActivity.this).get();
        imgBlur = findViewById(R.id.imgBlur);
        imgFav = findViewById(R.id.imgFav);
        lyt_action = findViewById(R.id.lyt_action);
        txtDetail = findViewById(R.id.txtDetail);

        layLoading = findViewById(R.id.layLoading);
        // Overlay up and action bar hidden until the lookup answers, so no button can be tapped
        // before a direct address exists.
        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.please_wait));
        lyt_action.setVisibility(View.GONE);

        Intent intent = getIntent();
        imgId = intent.getStringExtra("imageid");
        urlImage = intent.getStringExtra("image");
        imgTitle = intent.getStringExtra("title");

        // Sets the heart icon from the stored state before any tap.
        checkFav(imgId );
        imgFav.setOnClickListener(view -> {
          // A row found for this id means it is a favorite, so a tap deletes it; otherwise it is
          // stored with the preview address, false and the title.
          if (dbFav.getfav(imgId) != null) {
            dbFav.deleteFavorite(imgId);
            Toast.makeText(WallDetailActivity.this,
                getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
            imgFav.setImageResource(R.drawable.asic_favorite);
          } else {
            dbFav.insertFavorite(imgId, urlImage, false, imgTitle);
            Toast.makeText(WallDetailActivity.this,
                getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
            imgFav.setImageResource(R.drawable.asic_favorite_full);
          }
          // Reads the table again so the icon ends up matching what was actually stored, not only
          // the branch just taken.
          checkFav(imgId);
        });

        // The preview is fetched as a bitmap and cached both as source and as decoded resource,
        // then blurred at intensity 25 off the calling thread into imgBlur.
        Glide.with(this)
                .asBitmap()
                .load(urlImage)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        BlurImage.with(WallDetailActivity.this)
                                .load(resource)
                                .intensity(25)
                                .Async(true)
                                .into(imgBlur);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

        ImageView backPres = findViewById(R.id.backPres);
        // The view is animated first, then the screen is left the same way as the system back key.
        backPres.setOnClickListener(view -> {
            Tools.animateHeartButton(view);
            onBackPressed();
        });

        parent_view = findViewById(R.id.coordinatorLayout);
        imageView = findViewById(R.id.image_view);
        // The callback gets a result with a success flag, an address and a message text; it
        // returns null in both branches to satisfy its return type.
        Zedge.Companion.getWallpaperInstance().directUrl(imgId, result -> {
            if (result.isSuccessful()) {
                // Every view change is posted with runOnUiThread, so the callback may arrive on
                // any thread.
                runOnUiThread(() -> {
                    // Spinner used as the placeholder while the full image loads: stroke 5, radius
                    // 70, tinted with the accent colour in ADD mode.
                    CircularProgressDrawable progressDrawable
                        = new CircularProgressDrawable(WallDetailActivity.this);
                    progressDrawable.setStrokeWidth(5f);
                    progressDrawable.setCenterRadius(70f);
                    progressDrawable.setColorFilter(
                        getResources().getColor(R.color.colorAccent), PorterDuff.Mode.ADD);
                    progressDrawable.start();

                    Glide
                        .with(WallDetailActivity.this)
                        .load(Uri.parse(result.getUrl()))
                        .error(R.drawable.ic_placeholder_wallpaper)
                        .placeholder(progressDrawable)
                        .into(imageView);
                    // Action bar and overlay change as soon as the load starts, not when it ends;
                    // if the load fails, the view shows the error drawable.
                    lyt_action.setVisibility(View.VISIBLE);
                    layLoading.setVisibility(View.GONE);
                    // Buttons are wired only here, so they act only after a successful lookup.
                    loadView(result.getUrl());
                });
            } else {
                // On failure only a toast with the result's message text is shown; the overlay
                // keeps its please-wait text.
                runOnUiThread(() -> Toast.makeText(WallDetailActivity.this, result.getContentText(), Toast.LENGTH_SHORT).show());
            }
            return null;
        });
    }


    /**
     * Picks the filled or empty heart from whether the table holds a row for the id.
     */
    private void checkFav(String imgId) {
      if (dbFav.getfav(imgId) != null) {
        imgFav.setImageResource(R.drawable.asic_favorite_full);
      } else {
        imgFav.setImageResource(R.drawable.asic_favorite);
      }
    }

    /**
     * Binds the title and the three action buttons to the direct address returned by the lookup.
     */
    private void loadView(String directUrl) {
        TextView titleToolbar = findViewById(R.id.title_toolbar);
        titleToolbar.setText(imgTitle);

        findViewById(R.id.btn_share_wallpaper).setOnClickListener(view -> {
            Tools.animateHeartButton(view);
          shareWallpaper(directUrl);
        });
        findViewById(R.id.btn_save).setOnClickListener(view -> {
            Tools.animateHeartButton(view);
          downloadWallpaper(directUrl);
        });
        findViewById(R.id.btn_set_wallpaper).setOnClickListener(view -> {
            Tools.animateHeartButton(view);
            // When permission is missing, verifyPermissions has already asked for it, so the tap
            // simply ends and must be repeated.
            if (!verifyPermissions()) {
                return;
            }
            // From API 24 a dialog offers home, lock, both, crop or another app, because the flag
            // form of setBitmap exists only there; older devices apply the image directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dialogOptionSetWallpaper(directUrl);
            } else {
                setWallpaper(directUrl);
            }
        });
    }

    /**
     * Fetches the image file through Glide and passes its bytes to the share helper as
     * "<name>.jpg" with type image/jpg.
     */
    public void shareWallpaper(String imageURL) {

        if (!verifyPermissions()) {
            return;
        }

        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.snack_bar_preparing));

        // Same option set as the other actions: 10 s timeout, 2000 by 2000 bound with fit-centre,
        // RGB_565 decode and source-data caching.
        RequestOptions myOptions = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .timeout(10000)
                .override( 2000, 2000 )
                .fitCenter()
                .format(DecodeFormat.PREFER_RGB_565);

        // Double quotes are stripped anywhere in the address, so "\"abc\"" becomes abc before the
        // request is made.
        String currentURL = imageURL.replace("\"", "");

        // submit() starts the request with no view target, so the listener below does all the
        // work.
        Glide.with(this)
                .download(currentURL)
                .apply(myOptions)
                .listener( new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        loadFailed();
                        // False leaves Glide's own failure handling in place after the overlay and
                        // error message are queued.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            Tools.shareImage(WallDetailActivity.this, Tools.getBytesFromFile(resource), Tools.createName(imgTitle) + ".jpg", "image/jpg");
                            // The loading overlay stays up for 2.5 s after the share is handed
                            // off. On an IOException it is hidden at once.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // Hide the loading layout after share action
                                layLoading.setVisibility(View.GONE);
                            }, 2500);
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadFailed();
                        }
                        // True marks the file as handled, including after an IOException, so Glide
                        // does nothing more with it.
                        return true;
                    }
                })
                .submit();

    }

    /**
     * Same fetch as shareWallpaper, but the bytes go to the save helper and a snackbar confirms
     * the save.
     */
    public void downloadWallpaper(String imageURL) {
        if (!verifyPermissions()) {
            return;
        }

        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.snack_bar_saving));

        RequestOptions myOptions = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .timeout(10000)
                .override(2000, 2000)
                .fitCenter()
                .format(DecodeFormat.PREFER_RGB_565);

        String currentURL = imageURL.replace("\"", "");

        Glide.with(this)
                .download(currentURL)
                .apply(myOptions)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        loadFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // The name is the formatted title, " - ", the current time in
                            // milliseconds and ".jpg", so each save of the same wallpaper gets a
                            // distinct name.
                            Tools.saveImage(WallDetailActivity.this, Tools.getBytesFromFile(resource), Tools.createName(imgTitle) + " - " + Calendar.getInstance().getTimeInMillis() + ".jpg", "image/jpg");
                            // Posted to the main looper because the listener may run elsewhere,
                            // and views and snackbars must be touched on the main thread.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                Snackbar.make(parent_view, getString(R.string.snack_bar_saved), Snackbar.LENGTH_SHORT).show();
                                layLoading.setVisibility(View.GONE);
                            }, 2500);
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadFailed();
                        }
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Applies the image with the plain setBitmap call. It asks for no permission itself, since its
     * caller in loadView has already checked.
     */
    public void setWallpaper(String imageURL) {

        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.snack_bar_applying));

        // Caches the decoded resource rather than the source, because this path needs a bitmap,
        // not a file.
        RequestOptions myOptions = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .timeout(10000)
                .override( 2000, 2000 )
                .fitCenter()
                .format(DecodeFormat.PREFER_RGB_565);

        Glide.with(this).load(imageURL.replace("\"", ""))
                .apply(myOptions).into( new CustomTarget<Drawable>()  {

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                // The decoded drawable is taken as a BitmapDrawable to reach the bitmap that
                // WallpaperManager needs.
                Bitmap wallpaperBitmap = ((BitmapDrawable) resource).getBitmap();

                try {
                    // setBitmap reports failure by IOException; the catch hides the overlay and
                    // shows the failed message at once instead of after the delay.
                    WallpaperManager.getInstance(WallDetailActivity.this).setBitmap(wallpaperBitmap);

                    // The overlay stays up for 2.5 s before the snackbar and the success dialog
                    // appear.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        layLoading.setVisibility(View.GONE);
                        Snackbar.make(parent_view, getString(R.string.snack_bar_applied), Snackbar.LENGTH_SHORT).show();
                        showSuccessDialog();
                    }, 2500);

                } catch (IOException e) {
                    e.printStackTrace();
                    layLoading.setVisibility(View.GONE);
                    Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Target callbacks run on the main thread; loadFailed still posts its work, which
                // is harmless here.
                super.onLoadFailed(errorDrawable);
                loadFailed();
            }
        });
    }

    /**
     * Builds the choice dialog; only OK starts the download, and the chosen row decides what is
     * done with the bitmap.
     */
    private void dialogOptionSetWallpaper(final String imgURI) {

        String[] items = getResources().getStringArray(R.array.dialog_set_wallpaper);
        // Preset to the first label to match checked index 0, so pressing OK without touching the
        // list uses the first option.
        single_choice_selected = items[0];

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.dialog_set_title);

        // single-choice list of where to apply the wallpaper
        builder.setSingleChoiceItems(items, 0, (dialogInterface, i) -> {
            // Only the label is kept, and its text picks the branch below.
            single_choice_selected = items[i];
        });

        // OK raises the overlay, then fetches the bitmap with the same bounds, timeout and decode
        // format as setWallpaper.
        builder.setPositiveButton(R.string.dialog_option_ok, (dialogInterface, i) -> {

            layLoading.setVisibility(View.VISIBLE);
            txtDetail.setText(getString(R.string.snack_bar_applying));

            RequestOptions myOptions = new RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .timeout(10000)
                    .override( 2000, 2000 )
                    .fitCenter()
                    .format(DecodeFormat.PREFER_RGB_565);

            String currentURL = imgURI.replace("\"", "");

            // Both listener methods return false, so Glide always goes on to call the target
            // below.
            Glide.with(this)
                    .asBitmap()
                    .load(currentURL)
                    .apply(myOptions)
                    .listener( new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into( new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            // Branches compare the label against five string resources; a label
                            // matching none of them leaves the overlay shown and does nothing
                            // more.
                            if (single_choice_selected.equals(getResources().getString(R.string.set_home_screen))){
                                try {
                                    // FLAG_SYSTEM limits the change to the home screen; the null
                                    // crop hint uses the whole bitmap, and true lets the system
                                    // back it up.
                                    WallpaperManager.getInstance(WallDetailActivity.this).setBitmap(resource, null, true, WallpaperManager.FLAG_SYSTEM);
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        layLoading.setVisibility(View.GONE);
                                        Snackbar.make(parent_view, getString(R.string.snack_bar_applied), Snackbar.LENGTH_SHORT).show();
                                        showSuccessDialog();
                                    }, 2500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    layLoading.setVisibility(View.GONE);
                                    Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                                }

                            } else if (single_choice_selected.equals(getResources().getString(R.string.set_lock_screen))){
                                try {
                                    // FLAG_LOCK sets only the lock-screen wallpaper with the same
                                    // whole-bitmap, backup-allowed call.
                                    WallpaperManager.getInstance(WallDetailActivity.this).setBitmap(resource, null, true, WallpaperManager.FLAG_LOCK);

                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        layLoading.setVisibility(View.GONE);
                                        Snackbar.make(parent_view, getString(R.string.snack_bar_applied), Snackbar.LENGTH_SHORT).show();
                                        showSuccessDialog();
                                    }, 2500);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    layLoading.setVisibility(View.GONE);
                                    Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                                }

                            } else if (single_choice_selected .equals(getResources().getString(R.string.set_both))){
                                try {
                                    // The flagless setBitmap changes the system wallpaper and, on
                                    // these API levels, the lock screen too.
                                    WallpaperManager.getInstance(WallDetailActivity.this).setBitmap(resource);

                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        layLoading.setVisibility(View.GONE);
                                        Snackbar.make(parent_view, getString(R.string.snack_bar_applied), Snackbar.LENGTH_SHORT).show();
                                        showSuccessDialog();
                                    }, 2500);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    layLoading.setVisibility(View.GONE);
                                    Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                                }

                            } else if (single_choice_selected.equals(getResources().getString(R.string.set_crop))){

                                // The crop screen gets the cleaned address as "image_url" and
                                // loads it itself, so the bitmap fetched here is not passed on.
                                Intent intent = new Intent(getApplicationContext(), ActivityCropWallpaper.class);
                                intent.putExtra("image_url", imgURI.replace("\"", ""));
                                startActivity(intent);
                                // The overlay is dropped as soon as the crop screen is started.
                                layLoading.setVisibility(View.GONE);

                            } else if (single_choice_selected.equals(getResources().getString(R.string.set_with))){

                                String imageURL = imgURI.replace("\"", "");
                                // Starts a second download, this time of the raw file, for the
                                // hand-off to another app.
                                setWallpaperFromOtherApp(imageURL);

                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            loadFailed();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

        });
        // Cancel only closes the dialog; no request has been made yet.
        builder.setNegativeButton(R.string.dialog_option_cancel, null);

        builder.show();

    }

    public void showSuccessDialog() {
        // The delayed call can come after the user has left this screen, which has no window then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Not cancelable, so the dialog ends only through its done button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_success, null);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        TextView btn_done = view.findViewById(R.id.btn_done);
        // After a 250 ms pause, done closes the dialog, finishes this screen and then asks
        // AdsManager to show an interstitial without its counter.
        btn_done.setOnClickListener(v -> new Handler().postDelayed(() -> {
            alertDialog.dismiss();
            finish();
            AdsManager.ShowInterstitialNoCounter(this);
        }, 250));
        alertDialog.show();
    }

    /**
     * Hides the loading overlay and says the wallpaper could not be had. Glide's listeners call it
     * off the main thread, its targets on it.
     */
    private void loadFailed() {
        runOnUiThread(() -> {
            layLoading.setVisibility(View.GONE);
            // The snackbar is anchored to the coordinator layout so it sits above the bottom of
            // the screen.
            Snackbar.make(parent_view, getString(R.string.snack_bar_error), Snackbar.LENGTH_SHORT).show();
        });
    }

    /**
     * Receives an already cleaned address, fetches it as a file and gives its bytes to the helper
     * that offers the image to another app.
     */
    private void setWallpaperFromOtherApp(String urlImage) {
        if (!verifyPermissions()) {
            return;
        }

      layLoading.setVisibility(View.VISIBLE);
      txtDetail.setText(getString(R.string.snack_bar_preparing));

        RequestOptions myOptions = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .timeout(10000)
                .override(2000, 2000)
                .fitCenter()
                .format(DecodeFormat.PREFER_RGB_565);

        Glide.with(this)
                .download(urlImage)
                .apply(myOptions)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        loadFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // The file name is the formatted title plus ".jpg", without the
                            // timestamp used for saving.
                            Tools.setWallpaperFromOtherApp(WallDetailActivity.this, Tools.getBytesFromFile(resource), Tools.createName(imgTitle) + ".jpg");
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                              layLoading.setVisibility(View.GONE);
                            }, 2500);
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadFailed();
                        }
                        return true;
                    }
                })
                .submit();
    }


    /**
     * Returns false after requesting write storage access with request code 1, so every caller
     * stops and the user must start the action again once access is granted.
     */
    public Boolean verifyPermissions() {
        if (ActivityCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up item, handled like the back key; every other item
        // goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
