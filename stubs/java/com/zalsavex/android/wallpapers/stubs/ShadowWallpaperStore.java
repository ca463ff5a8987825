package com.zalsavex.android.wallpapers.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stand-in for the device's wallpaper store, a Robolectric shadow of WallpaperManager. It serves
 * the bitmap last given to setBitmap as the wallpaper drawable, a plain default wallpaper before
 * that, and the default again after clear().
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperStore extends ShadowWallpaperManager {

    static final int DEFAULT_COLOR = Color.rgb(0x1A, 0x23, 0x7E);

    /**
     * Keeps a copy, as the device stores the image: the caller may recycle its bitmap.
     */
    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        return super.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false), visibleCropHint, allowBackup, which);
    }

    @Implementation
    protected Drawable getDrawable() {
        Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(DEFAULT_COLOR);
        }
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    @Implementation
    protected Drawable getFastDrawable() {
        return getDrawable();
    }

    @Implementation
    protected void clear() {
        // Back to the default wallpaper: no bitmap and no live wallpaper.
        ShadowWallpaperManager.reset();
    }
}
