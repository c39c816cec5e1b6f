/*
 * Tests the wallpaper detail screen: loading an image by id, favourites, and saving, sharing and
 * setting the wallpaper, each with success, failure and permission cases. Most tests go through
 * loaded(), which grants storage permission and waits for the action row before acting. Results
 * are read from image pixels, toasts, snackbar text, files in the Pictures folder, started intents
 * and the WallpaperShadow fields. near() allows for the colour lost in RGB_565 decoding.
 */
package com.prisanex.wallpaperzedge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.wallpaperzedge.fragment.FavoriteFragment;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WallDetailActivityTest extends Harness {

    // w01 of the stand-in server's data: "Misty Forest", colour 2E5E3A.
    static final int COLOUR = 0xFF2E5E3A;

    static WallDetailActivity detail(String id) {
        // The preview URL asks the server for a 240 by 426 image. imageid is what the screen
        // resolves to its full download, as the unknown-id toast shows.
        return start(WallDetailActivity.class, new Intent().putExtra("imageid", id)
                .putExtra("image", AdsManager.SERVER_URL + "/image/" + id + "?w=240&h=426")
                .putExtra("title", "Misty Forest"));
    }

    /** Waits for the direct URL to resolve and the action buttons to appear. */
    static WallDetailActivity loaded() {
        // Without this grant, save, share and set ask for the permission instead of acting, as the
        // last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallDetailActivity detail = detail("w01");
        waitFor(() -> detail.findViewById(R.id.lyt_action).getVisibility() == View.VISIBLE);
        return detail;
    }

    static int colour(ImageView view) {
        // Returns 0 while no bitmap is shown. 0 has zero alpha, so it never equals COLOUR and a
        // wait keeps going.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Equal but for the precision that the app's RGB_565 decoding keeps. */
    static boolean near(int colour, int other) {
        // Sums the absolute differences of the three channels and allows a total under 24. RGB_565
        // keeps 5 bits of red and blue and 6 of green, so each channel can lose a few steps; for
        // example, a red of 46 read back as 41 adds 5.
        return Math.abs(Color.red(colour) - Color.red(other)) + Math.abs(Color.green(colour) - Color.green(other))
                + Math.abs(Color.blue(colour) - Color.blue(other)) < 24;
    }

    @Test
    public void showsBlurredBackdropFullImageAndTitle() {
        WallDetailActivity detail = loaded();
        assertEquals(View.GONE, detail.findViewById(R.id.layLoading).getVisibility());
        assertEquals("Misty Forest", ((TextView) detail.findViewById(R.id.title_toolbar)).getText().toString());
        // The blurred backdrop and the full image are both compared exactly, using the centre
        // pixels of their bitmaps.
        waitFor(() -> colour(detail.findViewById(R.id.imgBlur)) == COLOUR);
        waitFor(() -> colour(detail.findViewById(R.id.image_view)) == COLOUR);
    }

    @Test
    public void unknownIdShowsToastAndKeepsLoading() {
        WallDetailActivity detail = detail("nope");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The overlay stays up and the actions stay hidden, since no direct URL was found.
        assertEquals("Unknown wallpaper id: nope", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layLoading).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lyt_action).getVisibility());
    }

    @Test
    public void heartAddsToFavouritesPageAndRemoves() throws Exception {
        WallDetailActivity detail = detail("w01");
        // The heart is tapped without waiting for loading, and the toast confirms the add.
        detail.findViewById(R.id.imgFav).performClick();
        assertEquals(detail.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());

        HomeActivity home = start(HomeActivity.class, null);
        home.viewPager.setCurrentItem(2);
        RecyclerView favourites = page(home, FavoriteFragment.class).findViewById(R.id.wallpaperList);
        // The favourites page, at pager index 2, lists the one saved wallpaper, and tapping it
        // reopens detail with the same imageid.
        waitFor(() -> favourites.getChildCount() == 1);
        favourites.getChildAt(0).findViewById(R.id.wallpaper_image).performClick();
        assertEquals("w01", shadowOf(home).getNextStartedActivity().getStringExtra("imageid"));

        detail.findViewById(R.id.imgFav).performClick();
        assertEquals(detail.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        // After the second tap removes it, a refresh leaves the list empty and shows no_wallpaper.
        pullToRefresh(page(home, FavoriteFragment.class).findViewById(R.id.swipe_refresh_layout_movies_fragment));
        assertEquals(View.VISIBLE, page(home, FavoriteFragment.class).findViewById(R.id.no_wallpaper).getVisibility());
    }

    @Test
    public void saveWritesFileToPictures() {
        WallDetailActivity detail = loaded();
        // Saved files go to a folder named after the app under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                detail.getString(R.string.app_name));
        detail.findViewById(R.id.btn_save).performClick();
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        // The file name is the title, a dash and a run of digits, with a jpg extension.
        assertTrue(folder.list()[0].matches("Misty Forest - \\d+\\.jpg"));
        waitFor(() -> shows(detail.findViewById(R.id.coordinatorLayout), detail.getString(R.string.snack_bar_saved)));
    }

    @Test
    public void shareOpensChooserWithContentUri() throws Exception {
        WallDetailActivity detail = loaded();
        detail.findViewById(R.id.btn_share_wallpaper).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the ACTION_SEND it wraps sits in EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = detail.getContentResolver().openInputStream(uri)) {
            // The first four bytes are the PNG signature, so the stream shared through the content
            // resolver is a PNG file.
            byte[] png = new byte[4];
            in.read(png);
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, png);
        }
    }

    /** Opens the set dialog and confirms the choice at this index. */
    static void choose(android.app.Activity activity, int index) {
        activity.findViewById(R.id.btn_set_wallpaper).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The item click selects the choice, and the positive button then applies it.
        choices.performItemClick(choices.getChildAt(index), index, index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void setAsHomeScreenShowsSuccessAndDoneCloses() {
        WallDetailActivity detail = loaded();
        choose(detail, 0);
        // Choice 0 sets only the home screen, so the lock bitmap stays null. The pixel is compared
        // with near() because the set bitmap passes through RGB_565.
        waitFor(() -> WallpaperShadow.home != null);
        assertNull(WallpaperShadow.lock);
        assertTrue(near(COLOUR, WallpaperShadow.home.getPixel(0, 0)));

        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_done) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        // 300 ms of run time lets the Done click finish the activity and log the interstitial call
        // under the ad log tag.
        run(300);
        assertTrue(detail.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("AlienAds").stream().anyMatch(log -> log.msg.startsWith("ShowInterstitial")));
    }

    @Test
    public void cropAndSetWithHandOnTheImage() {
        WallDetailActivity detail = loaded();
        // Choice 3 opens the crop screen with a 720 by 1280 copy of the same image.
        choose(detail, 3);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityCropWallpaper.class.getName(), crop.getComponent().getClassName());
        assertEquals(AdsManager.SERVER_URL + "/image/w01?w=720&h=1280", crop.getStringExtra("image_url"));

        // Choice 4 hands the image to the system through a chooser that wraps ACTION_ATTACH_DATA
        // with a content URI.
        choose(detail, 4);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent attach = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
    }

    @Test
    public void failedDownloadsHideOverlayAndSaySo() {
        // The download lookup for gone answers with an /image/gone URL, so the id resolves and the
        // overlay hides, but each action's fetch fails.
        serve("/download/gone", ("{\"url\":\"" + AdsManager.SERVER_URL + "/image/gone\"}").getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallDetailActivity detail = detail("gone");
        View loading = detail.findViewById(R.id.layLoading), coordinator = detail.findViewById(R.id.coordinatorLayout);
        String error = detail.getString(R.string.snack_bar_error);
        waitFor(() -> loading.getVisibility() == View.GONE);
        for (Runnable action : new Runnable[]{() -> detail.findViewById(R.id.btn_save).performClick(),
                () -> detail.findViewById(R.id.btn_share_wallpaper).performClick(), () -> choose(detail, 0)}) {
            action.run();
            // Each action must show the error snackbar without bringing back the overlay. Waiting
            // for the snackbar to go keeps the next action from matching the old one.
            waitFor(() -> shows(coordinator, error));
            assertEquals(View.GONE, loading.getVisibility());
            waitFor(() -> !shows(coordinator, error));
        }
    }

    @Test
    public void saveShareAndSetAskForStoragePermissionFirst() {
        WallDetailActivity detail = detail("w01");
        waitFor(() -> detail.findViewById(R.id.lyt_action).getVisibility() == View.VISIBLE);
        Object last = null;
        for (int button : new int[]{R.id.btn_save, R.id.btn_share_wallpaper, R.id.btn_set_wallpaper}) {
            detail.findViewById(button).performClick();
            // assertNotSame reads the old value of last before the assignment, so each click must
            // produce a new permission request, and all three ask for WRITE_EXTERNAL_STORAGE.
            assertNotSame(last, last = shadowOf(detail).getLastRequestedPermission());
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        }
        // With no grant given, nothing goes on: the overlay stays hidden and no set dialog opens.
        run(3000);
        assertEquals(View.GONE, detail.findViewById(R.id.layLoading).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
