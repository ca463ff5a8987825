package com.zalsavex.android.wallpapers.Utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap, aspect kept, so that its height (isHeight) or its width equals size.
 */
public class ScaleToFitWidhtHeigthTransform implements Transformation {

    private final int mSize;
    private final boolean isHeight;

    public ScaleToFitWidhtHeigthTransform(int size, boolean isHeight) {
        mSize = size;
        this.isHeight = isHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = isHeight ? (float) mSize / source.getHeight() : (float) mSize / source.getWidth();
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);
        if (width == source.getWidth() && height == source.getHeight()) return source;

        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // Picasso asks that a replaced source be recycled.
        source.recycle();
        return scaled;
    }

    @Override
    public String key() {
        return "scaleToFit" + (isHeight ? "Height" : "Width") + mSize;
    }
}
