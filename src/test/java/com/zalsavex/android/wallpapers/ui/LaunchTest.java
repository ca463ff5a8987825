/*
 * Covers the launch screen's ways on. On first run it waits for a tap on the next button, and on
 * later runs it moves to StartActivity by itself. With the splash switched off it goes on at once
 * from onCreate, and without a network it stays put showing a no-connection message. Each case is
 * set up through preference keys written before MainActivity is built.
 */
package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.Utils.WallpaperJSONManager;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    private static String nextActivity(MainActivity activity) {
        // Peeks rather than pops, so polling can check the same started intent more than once. An
        // intent without a component would throw here.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsNextButtonThatOpensHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = activity.findViewById(R.id.next);

        assertTrue(idleUntil(() -> activity.mShimmerViewContainer.isAnimationStarted()));
        // Waits for the fade to reach alpha 1, not only for the button to become visible.
        assertTrue(idleUntil(() -> button.getVisibility() == View.VISIBLE && button.getAlpha() == 1f));
        // The button fades in whole, its word included.
        assertEquals(255, ((android.widget.ImageButton) button).getImageAlpha());
        assertEquals(null, nextActivity(activity));

        button.performClick();
        // The tap records the first run as done.
        assertEquals(1, WallPreferenceManager.getIntValue(SharedPrefKeys.FIRST_RUN));
        assertEquals(StartActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void laterRunsGoOnByThemselves() {
        WallPreferenceManager.saveInt(SharedPrefKeys.FIRST_RUN, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(idleUntil(() -> nextActivity(activity) != null));
        assertEquals(StartActivity.class.getName(), nextActivity(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void splashSwitchedOffGoesStraightOn() {
        WallPreferenceManager.saveInt(SharedPrefKeys.SHOW_SPLASH, 0);
        // Only create() runs, since the screen starts home and finishes within onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals(StartActivity.class.getName(), nextActivity(activity));
        assertTrue(activity.isFinishing());
        // No splash is set up behind it, but the categories still load.
        assertNull(activity.mShimmerViewContainer);
        // The categories must reach three entries even though the splash is skipped.
        assertTrue(idleUntil(() -> WallpaperJSONManager.getCategories().size() == 3));
    }

    @Test
    public void offlineShowsNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Eight seconds leaves time for any delayed hand-off, so its absence below means
        // something.
        TestSupport.idle(8000);

        TextView text = activity.findViewById(R.id.loading_text);
        assertEquals(activity.getString(R.string.no_connection), text.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cloud_off).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(null, nextActivity(activity));
    }
}
