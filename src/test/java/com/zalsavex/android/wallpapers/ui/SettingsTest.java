/*
 * Drives the settings dashboard under Robolectric from start to finish. The test seeds the left
 * panel's name and two image URLs, then builds the screen and checks the summaries, the timed
 * rotation of the left preview and the background. It then clicks each switch and entry and reads
 * the saved preferences or the next started intent. Later steps reuse the same live activity, so
 * order matters: each getNextStartedActivity call takes the intent queued by the click just before
 * it.
 */
package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.adapters.CircularAdapter;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void dashboardShowsThePanelsAndItsSwitchesAndEntriesWork() throws Exception {
        String images = TestSupport.freshApp().getBaseUrl() + "/images/";
        Application app = RuntimeEnvironment.getApplication();
        AdapterPreload.getInstance(app);
        MyWallsPreload.getInstance(app);
        WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_NAME, "Abstract");
        // Two entries joined by ";" give the left preview something to rotate between. The right
        // panel is left unset, so its summary falls back to the select_category text.
        WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_CONTENT, images + "abstract_0.png;" + images + "abstract_1.png");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();

        assertEquals("Abstract", ((TextView) settings.findViewById(R.id.left_panel_summary)).getText().toString());
        assertEquals(settings.getString(R.string.select_category),
                ((TextView) settings.findViewById(R.id.right_panel_summary)).getText().toString());
        ImageView left = settings.findViewById(R.id.left_panel_preview);
        // The preview counts as shown only once its drawable is a decoded bitmap and its alpha has
        // reached 1. The result of idleUntil is asserted so that a stall fails here and not in a
        // later step.
        assertTrue(idleUntil(() -> left.getDrawable() instanceof BitmapDrawable && left.getAlpha() == 1f));
        Drawable first = left.getDrawable();
        int shown = settings.mLastLeftPreview;
        // Advancing the clock by seven seconds lets the rotation fire. The next wait needs both a
        // different drawable and full alpha, so a fade that is still running does not count.
        idle(7000);
        assertTrue(idleUntil(() -> left.getAlpha() == 1f && left.getDrawable() != first));
        assertNotEquals(shown, settings.mLastLeftPreview);
        // A screen that goes behind a dialog and comes back keeps one change of each preview queued.
        controller.pause().resume();
        assertEquals(1, TestSupport.posted(ReflectionHelpers.getField(settings, "mLeftImageRunnable")));
        assertEquals(1, TestSupport.posted(ReflectionHelpers.getField(settings, "mRightImageRunnable")));
        // The dashboard's background is the blurred wallpaper.
        assertTrue(((ImageView) settings.findViewById(R.id.settings_background)).getDrawable() instanceof BitmapDrawable);

        // The adapter is read before the click so the reference check below can show that turning
        // the memory cache off rebuilt the left adapter.
        CircularAdapter adapter = AdapterPreload.getLeftAdapter();
        settings.findViewById(R.id.memory_cache_switch).performClick();
        assertEquals(0, WallPreferenceManager.getIntValue(SharedPrefKeys.USE_CACHE));
        assertEquals(1, WallPreferenceManager.getIntValue(SharedPrefKeys.CACHE_CHANGED));
        assertNotSame(adapter, AdapterPreload.getLeftAdapter());

        settings.findViewById(R.id.splash_switch).performClick();
        assertEquals(0, WallPreferenceManager.getIntValue(SharedPrefKeys.SHOW_SPLASH));
        // Only create is run. With SHOW_SPLASH at 0, the splash has already queued StartActivity
        // by then, and the next line reads it from the shadow.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.live_paper_settings_image).performClick();
        assertEquals(LiveWallpaperSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.live_paper_settings).performClick();
        // The text row opens the system chooser, not this app's screen, and names
        // LiveWallpaperService as the component to preselect.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        settings.findViewById(R.id.dream_settings_image).performClick();
        assertEquals(DreamSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.screen_saver).performClick();
        // The screen saver row targets the system Settings daydream activity by its class name,
        // while the image beside it opens the app's own DreamSettingsActivity.
        assertEquals("com.android.settings.Settings$DreamSettingsActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
