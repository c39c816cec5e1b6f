package com.prisanex.wallpaperzedge;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Holds the wallpapers the app sets. Robolectric 4.18.1's own WallpaperManager shadow can't load
 * on SDK 35 (it names an SDK 36 class), so the tests use this one.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

    /**
     * Static, so they keep the last bitmap from one test to the next until a test resets them.
     */
    static Bitmap home, lock;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            home = bitmap;
        }
        if ((which & WallpaperManager.FLAG_LOCK) != 0) {
            lock = bitmap;
        }
        // WallpaperManager reports a failed set as 0, so any nonzero id counts as success.
        return 1;
    }
}
