package com.prisanex.wallpaperzedge.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.prisanex.wallpaperzedge.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers shared by the screens: button feedback, the status bar, and writing a wallpaper
 * file to save it, share it or hand it to another app.
 */
public class Tools {

    // Shrinks the view a little and springs it back, as press feedback.
    public static void animateHeartButton(View view) {
        view.animate().scaleX(0.85f).scaleY(0.85f).setDuration(100)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(100)).start();
    }

    // Lets the content run under a transparent status bar.
    public static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // LAYOUT_FULLSCREEN puts content under the status bar; LAYOUT_STABLE keeps the insets
        // steady as bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setStatusBarColor takes effect only with this flag set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        // Sized from the length read up front; readFully throws EOFException if the file is
        // shorter by then.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    // Keeps letters, digits, spaces, '-' and '_' of the title, e.g. "Blue / Sky?" -> "Blue  Sky".
    public static String createName(String title) {
        String name = title == null ? "" : title.replaceAll("[^\\w -]", "").trim();
        // A null title, or one with nothing kept, becomes "wallpaper".
        return name.isEmpty() ? "wallpaper" : name;
    }

    // Writes the file into Pictures/<app name> and has the media scanner index it for the gallery.
    public static void saveImage(Activity activity, byte[] bytes, String name, String mime) throws IOException {
        // A shared public folder rather than the app's own storage.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        File file = writeFile(dir, name, bytes);
        // The scan runs asynchronously, and the null callback means nothing is told when it ends.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
    }

    public static void shareImage(Activity activity, byte[] bytes, String name, String mime) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, cacheUri(activity, bytes, name));
        // Without this grant, the receiving app cannot open the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    // Offers the file to apps that can use an image, e.g. to set it as wallpaper or contact photo.
    public static void setWallpaperFromOtherApp(Activity activity, byte[] bytes, String name) throws IOException {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(cacheUri(activity, bytes, name), "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    // Writes the file into cache/images, the folder the manifest's FileProvider serves.
    private static Uri cacheUri(Activity activity, byte[] bytes, String name) throws IOException {
        File file = writeFile(new File(activity.getCacheDir(), "images"), name, bytes);
        // The authority must equal the declared one: package name plus ".fileprovider".
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private static File writeFile(File dir, String name, byte[] bytes) throws IOException {
        // mkdirs returns false when the folder exists. A real failure shows up as the
        // FileOutputStream exception.
        dir.mkdirs();
        // A file of the same name is overwritten.
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    // The callers run on Glide's threads, so the chooser is started from the main thread.
    private static void startChooser(Activity activity, Intent intent) {
        // A null title lets the chooser use the system default.
        activity.runOnUiThread(() -> activity.startActivity(Intent.createChooser(intent, null)));
    }
}
