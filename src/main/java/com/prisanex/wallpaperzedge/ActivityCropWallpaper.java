/*
 * Shows one remote wallpaper in a crop view and applies the cropped region as the device
 * wallpaper. onCreate reads the image address from the launching intent and starts loadWallpaper.
 * Its Glide callback fills the crop view and only then wires the set-wallpaper button. That button
 * opens dialogOptionSetWallpaper, which takes the crop, lets the user pick home, lock or both, and
 * passes the bitmap to WallpaperManager. After a successful write, a delayed callback shows
 * showSuccessDialog, whose Done button closes the screen and shows an interstitial.
 */
package com.prisanex.wallpaperzedge;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;
import com.prisanex.wallpaperzedge.util.Tools;

import java.io.IOException;

public class ActivityCropWallpaper extends AppCompatActivity {

    /**
     * Address read from the "image_url" intent extra and parsed as a Uri in loadWallpaper.
     */
    String image_url;
    CropImageView cropImageView;
    /**
     * Holds the decoded full image after loading, then is replaced by the cropped bitmap each time
     * the set dialog opens; the OK handler writes whatever it holds at click time.
     */
    Bitmap bitmap = null;
    /**
     * Label of the chosen dialog entry, compared by text with the home, lock and both string
     * resources, so the array entries must equal those strings exactly.
     */
    private String single_choice_selected;
    CoordinatorLayout parent_view;
    private LinearLayout layLoading;
    private TextView txtDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_wallpaper);
        image_url = getIntent().getStringExtra("image_url");

        RelativeLayout mAdContainer = findViewById(R.id.admob_banner_view_container); // ADS
        AdsManager.BannerAds(this,mAdContainer); // ADS
        // toolbar back action
        findViewById(R.id.backPres).setOnClickListener(view -> {
            Tools.animateHeartButton(view);
            onBackPressed();
        });

        parent_view = findViewById(R.id.coordinatorLayout);
        txtDetail = findViewById(R.id.txtDetail);
        layLoading = findViewById(R.id.layLoading);
        layLoading.setVisibility(View.GONE);
        cropImageView = findViewById(R.id.cropImageView);
        loadWallpaper();
    }

    /**
     * Shows the loading panel, then decodes the image asynchronously; either callback, success or
     * failure, hides the panel again.
     */
    private void loadWallpaper() {

        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.snack_bar_preparing));

        // Caps decoding at 2000 by 2000 with fitCenter, keeping the aspect ratio: a 4000 by 3000
        // source comes out at 2000 by 1500. RGB_565 uses 2 bytes per pixel, so that result takes
        // about 6 MB instead of 12 MB. The 10000 ms network timeout ends a slow load in
        // onLoadFailed.
        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .timeout(10000)
                .override(2000, 2000)
                .fitCenter()
                .format(DecodeFormat.PREFER_RGB_565);

        // load image into the crop view
        Glide.with(this)
                .load(Uri.parse(image_url))
                .error(R.drawable.ic_placeholder_wallpaper)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(requestOptions)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        layLoading.setVisibility(View.GONE);
                        // The cast requires a BitmapDrawable; any other Drawable subclass would
                        // throw ClassCastException.
                        bitmap = ((BitmapDrawable) resource).getBitmap();
                        // The set-wallpaper handler is attached only here, so after a failed load
                        // the button has no handler from this screen and cropping cannot start.
                        cropImageView.setImageBitmap(bitmap);

                        // set_wallpaper click
                        findViewById(R.id.btn_set_wallpaper).setOnClickListener(view -> {
                            Tools.animateHeartButton(view);
                            dialogOptionSetWallpaper();
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Failure leaves the crop view empty, and only a snackbar reports it.
                        layLoading.setVisibility(View.GONE);
                        Snackbar.make(parent_view, getString(R.string.snack_bar_error), Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

    }

    /**
     * Takes the crop before showing the chooser, so the region written is the one framed when the
     * button was pressed.
     */
    private void dialogOptionSetWallpaper() {

        final String[] items = getResources().getStringArray(R.array.dialog_set_crop_wallpaper);
        // Matches the pre-checked index 0 passed to setSingleChoiceItems, so pressing OK without
        // touching the list applies the first entry.
        single_choice_selected = items[0];
        bitmap = cropImageView.getCroppedImage();

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_set_title)
                .setSingleChoiceItems(items, 0, (di, i) -> single_choice_selected = items[i])
                .setPositiveButton(R.string.dialog_option_ok, (di, i) -> {

                    Snackbar.make(parent_view, getString(R.string.snack_bar_applying), Snackbar.LENGTH_SHORT).show();

                    // Each branch writes synchronously on the main thread. On success it waits
                    // 2500 ms before confirming; on IOException it reports failure at once and no
                    // success dialog appears. A label matching none of the three strings shows
                    // only the applying snackbar.
                    if (single_choice_selected.equals(getResources().getString(R.string.set_home_screen))) {
                        WallpaperManager m = WallpaperManager.getInstance(this);
                        try {
                            // FLAG_SYSTEM targets the home screen only; the null crop hint uses
                            // the whole bitmap, and true allows backup.
                            m.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                layLoading.setVisibility(View.GONE);
                                Snackbar.make(parent_view, getString(R.string.snack_bar_applied), Snackbar.LENGTH_SHORT).show();
                                showSuccessDialog();
                            }, 2500);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                        }

                    } else if (single_choice_selected.equals(getResources().getString(R.string.set_lock_screen))) {
                        WallpaperManager m = WallpaperManager.getInstance(this);
                        try {
                            // FLAG_LOCK replaces only the lock screen image.
                            m.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                layLoading.setVisibility(View.GONE);
                                Snackbar.make(parent_view, getString(R.string.snack_bar_applied), Snackbar.LENGTH_SHORT).show();
                                showSuccessDialog();
                            }, 2500);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                        }

                    } else if (single_choice_selected.equals(getResources().getString(R.string.set_both))) {
                        WallpaperManager m = WallpaperManager.getInstance(this);
                        try {
                            // The one-argument form sets both the home and lock screen.
                            m.setBitmap(bitmap);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                layLoading.setVisibility(View.GONE);
                                Snackbar.make(parent_view, getString(R.string.snack_bar_applied), Snackbar.LENGTH_SHORT).show();
                                showSuccessDialog();
                            }, 2500);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                })
                .setNegativeButton(R.string.dialog_option_cancel, null);
        builder.show();
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so Done is the only way out.
     */
    public void showSuccessDialog() {
        // The delayed call can come after the user has left this screen, which has no window then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_success, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        TextView btn_done = dialogView.findViewById(R.id.btn_done);
        // new Handler() binds to the looper of the thread running the click, the main thread;
        // after 250 ms the dialog closes, the activity finishes and the interstitial call follows.
        btn_done.setOnClickListener(view -> new Handler().postDelayed(() -> {
            dialog.dismiss();
            finish();
            AdsManager.ShowInterstitialNoCounter(ActivityCropWallpaper.this);

        },250));
        dialog.show();
    }

}
