/*
 * Checks that getSize maps SMALL, MEDIUM and LARGE to the small, medium and tall item heights in
 * pixels, and RANDOM to 0. Each check uses a delta of 0, so the values must match exactly.
 */
package com.zalsavex.android.wallpapers.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.provider.SizeConfigOptions.SizeOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SizeConfigOptionsTest {

    @Test
    public void sizesAreTheThreeItemHeightsAndRandomIsZero() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.item_height_small),
                SizeConfigOptions.getSize(context, SizeOptions.SMALL), 0f);
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.item_height_medium),
                SizeConfigOptions.getSize(context, SizeOptions.MEDIUM), 0f);
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.item_height_tall),
                SizeConfigOptions.getSize(context, SizeOptions.LARGE), 0f);
        // RANDOM gives no height at all, only 0.
        assertEquals(0f, SizeConfigOptions.getSize(context, SizeOptions.RANDOM), 0f);
    }
}
