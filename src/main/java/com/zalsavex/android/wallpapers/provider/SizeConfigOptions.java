/*
 * Converts a size option into an item height in pixels taken from dimension resources; any option
 * without a matching case yields 0.
 */
package com.zalsavex.android.wallpapers.provider;

import android.content.Context;

import com.zalsavex.android.wallpapers.R;

public class SizeConfigOptions {

    public enum SizeOptions {SMALL, MEDIUM, LARGE, RANDOM}

    public static float getSize(Context context, SizeOptions config) {
        float pixels = 0.0f;
        // RANDOM has no case, so it returns 0.0f; a null option throws when the switch reads it.
        switch (config) {
            case SMALL:
                // The dimension is returned as a whole number of pixels and then widened to float.
                pixels = context.getResources().getDimensionPixelSize(R.dimen.item_height_small);
                break;
            case MEDIUM:
                pixels = context.getResources().getDimensionPixelSize(R.dimen.item_height_medium);
                break;
            case LARGE:
                pixels = context.getResources().getDimensionPixelSize(R.dimen.item_height_tall);
                break;
        }
        return pixels;
    }
}
