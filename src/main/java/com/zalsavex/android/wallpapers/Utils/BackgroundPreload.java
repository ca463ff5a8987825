/*
 * Holds the current system wallpaper as a drawable, plus a blurred copy of it for use as a
 * background. getInstance loads the WallpaperManager and both drawables into static fields. The
 * redraw overloads then replace the blurred copy, built from the wallpaper, a given drawable or a
 * given bitmap. Blurring shrinks the bitmap to 40 percent and runs a RenderScript intrinsic blur
 * over it.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BackgroundPreload {
    private static final String TAG = BackgroundPreload.class.getCanonicalName();
    private static final boolean DEBUG_LOCAL = false;

    /**
     * Shrinking first, e.g. 1080x1920 to 432x768, cuts the blur work and makes the same radius
     * cover more of the picture.
     */
    private static final float BITMAP_SCALE = 0.4f;
    /**
     * ScriptIntrinsicBlur accepts radii above 0 up to 25.
     */
    private static final float BLUR_RADIUS = 12f;

    static BackgroundPreload mBlurBackground;
    static Drawable mRegularDrawable;
    static Drawable mBlurDrawable;
    static WallpaperManager mWallpaperManager;

    public static BackgroundPreload getInstance(Context context) {
        if(mBlurBackground == null) {
            mBlurBackground = new BackgroundPreload(context);
        }
        return mBlurBackground;
    }

    private BackgroundPreload(Context context) {
        initialize(context);
    }

    private static void initialize(Context context) {
        mWallpaperManager = WallpaperManager.getInstance(context);
        mRegularDrawable = mWallpaperManager.getDrawable();
        Bitmap mBlurBitmap = ImageUtils.drawableToBitmap(mRegularDrawable);
        mBlurBitmap = blur(context, mBlurBitmap);
        mBlurDrawable = new BitmapDrawable(context.getResources(), mBlurBitmap);
    }

    public static void setNewDrawable(Drawable newDrawable) {
        mRegularDrawable = newDrawable;
    }

    /**
     * Depends on getInstance having set mWallpaperManager, and also replaces the regular drawable
     * with the wallpaper's current one.
     */
    public static Drawable redraw(Context context) {
        mRegularDrawable =  mWallpaperManager.getFastDrawable();
        Bitmap mBlurBitmap = ImageUtils.drawableToBitmap(mRegularDrawable);
        mBlurBitmap = blur(context, mBlurBitmap);
        mBlurDrawable = new BitmapDrawable(context.getResources(), mBlurBitmap);
        return mBlurDrawable;
    }

    /**
     * Leaves the regular drawable unchanged; setNewDrawable updates that separately.
     */
    public static Drawable redraw(Context context, Drawable newDrawable) {
        Bitmap mBlurBitmap = ImageUtils.drawableToBitmap(newDrawable);
        mBlurBitmap = blur(context, mBlurBitmap);
        mBlurDrawable = new BitmapDrawable(context.getResources(), mBlurBitmap);
        return mBlurDrawable;
    }

    public static Drawable redraw(Context context, Bitmap newBitmap) {
        Bitmap blurBitmap = blur(context, newBitmap);
        mBlurDrawable = new BitmapDrawable(context.getResources(), blurBitmap);
        return mBlurDrawable;
    }

    public static Drawable getBackgroundDrawable() {
        return mRegularDrawable;
    }

    public static Drawable getBlurDrawable() {
        return mBlurDrawable;
    }

    private static Bitmap blur(Context ctx, Bitmap image) {
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // The output starts as a copy of the scaled input so both allocations share one size and
        // pixel config.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Releases the context and with it the script and allocations made for this call.
        rs.destroy();

        // The scaled input is no longer needed once the blurred pixels are copied into
        // outputBitmap.
        inputBitmap.recycle();

        return outputBitmap;
    }

}
