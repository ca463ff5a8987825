/*
 * Covers the live wallpaper settings screen, the daydream settings screen and the shared screen
 * backgrounds. Each test starts from the fresh app that setUp prepares and seeds preferences with
 * image URLs from that app's server. It then builds the screen with Robolectric and checks its
 * views, the preferences it saves and the intents it starts. Partway through, some tests call
 * makeThisTheLiveWallpaper and then build new activities, so the screens read the changed
 * wallpaper state when they are created.
 */
package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The live wallpaper and daydream settings screens, and the backgrounds of the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    /**
     * The application and the base URL of the served images, both set again before every test.
     */
    Application mApp;
    String mImages;

    @Before
    public void setUp() throws Exception {
        mImages = TestSupport.freshApp().getBaseUrl() + "/images/";
        mApp = RuntimeEnvironment.getApplication();
    }

    private void makeThisTheLiveWallpaper() throws Exception {
        // setWallpaperComponent needs this permission, so it is granted on the application before
        // the call.
        shadowOf(mApp).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // A system call: what the wallpaper chooser does once the user picks this service.
        ReflectionHelpers.callInstanceMethod(WallpaperManager.getInstance(mApp), "setWallpaperComponent",
                ClassParameter.from(ComponentName.class, new ComponentName(mApp, LiveWallpaperService.class)));
    }

    @Test
    public void liveWallpaperSettingsShowTheContentAndSwitchTheWallpaper() throws Exception {
        WallPreferenceManager.saveString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT, mImages + "abstract_0.png;" + mImages + "abstract_1.png");
        WallPreferenceManager.saveString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT_NAME, "Abstract");
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();

        // The title puts "Current selection: " in front of the saved content name, here
        // "Abstract".
        assertEquals("Current selection: Abstract", ((TextView) settings.findViewById(R.id.title)).getText().toString());
        ImageView card = settings.findViewById(R.id.image);
        assertTrue(idleUntil(() -> card.getDrawable() instanceof BitmapDrawable && card.getAlpha() == 1f));
        int shown = settings.mLastPreview;
        // Six seconds of fake time are enough for the card to move to the other of its two images,
        // so the index of the last preview changes.
        idle(6000);
        assertNotEquals(shown, settings.mLastPreview);

        card.performClick();
        Intent categories = shadowOf(settings).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), categories.getComponent().getClassName());
        // Panel 2 is what the live wallpaper card sends; the daydream panels further down send 3
        // and 4.
        assertEquals(2, categories.getIntExtra("panel", -1));

        CompoundButton live = settings.findViewById(R.id.live_paper_switch);
        // The switch is unchecked because the app's service is not yet the wallpaper. Checking it
        // does not set the wallpaper; it starts the system chooser with the service preselected.
        assertFalse(live.isChecked());
        live.performClick();
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        assertEquals(new ComponentName(mApp, LiveWallpaperService.class),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        makeThisTheLiveWallpaper();
        // The switch state comes from the wallpaper when the screen is set up, so a new instance
        // is needed to see the change.
        settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        live = settings.findViewById(R.id.live_paper_switch);
        assertTrue(live.isChecked());
        live.performClick();
        // Unchecking clears the wallpaper, and the shadow's clear resets the store, so no live
        // wallpaper info is left.
        assertNull(WallpaperManager.getInstance(mApp).getWallpaperInfo());
        idle(2000);
        // After two seconds of fake time, the screen shows the exact drawable that
        // BackgroundPreload holds, not a copy of it.
        assertSame(BackgroundPreload.getBlurDrawable(),
                ((ImageView) settings.findViewById(R.id.live_wallpaper_settings_background)).getDrawable());
    }

    @Test
    public void dreamSettingsShowThePanelsAndSaveTheDimming() {
        WallPreferenceManager.saveString(SharedPrefKeys.DREAM_LEFT_PANEL_NAME, "Space");
        // The right dream panel is not seeded, so its summary shows the select_category text.
        WallPreferenceManager.saveString(SharedPrefKeys.DREAM_LEFT_PANEL_CONTENT, mImages + "space_0.png;" + mImages + "space_1.png");
        DreamSettingsActivity settings = Robolectric.buildActivity(DreamSettingsActivity.class).setup().get();

        assertEquals("Space", ((TextView) settings.findViewById(R.id.left_panel_summary)).getText().toString());
        assertEquals(settings.getString(R.string.select_category),
                ((TextView) settings.findViewById(R.id.right_panel_summary)).getText().toString());
        ImageView left = settings.findViewById(R.id.left_panel_preview);
        assertTrue(idleUntil(() -> left.getDrawable() instanceof BitmapDrawable && left.getAlpha() == 1f));
        int shown = settings.mLastLeftPreview;
        idle(7000);
        assertNotEquals(shown, settings.mLastLeftPreview);

        settings.findViewById(R.id.left_panel_content).performClick();
        assertEquals(3, shadowOf(settings).getNextStartedActivity().getIntExtra("panel", -1));
        settings.findViewById(R.id.right_panel_content).performClick();
        assertEquals(4, shadowOf(settings).getNextStartedActivity().getIntExtra("panel", -1));

        settings.findViewById(R.id.dim_switch).performClick();
        // One click stores 1, so the dimming switch starts off.
        assertEquals(1, WallPreferenceManager.getIntValue(SharedPrefKeys.DIM_SEEKBAR_SWITCH));
        SeekBar dim = settings.findViewById(R.id.seekBarDim);
        dim.setProgress(47);
        // The bar changes the requested 47 to 45. Both the label and the saved preference then
        // carry 45, not the value passed to setProgress.
        assertEquals(45, dim.getProgress());
        assertEquals("45", ((TextView) settings.findViewById(R.id.seekBarDimValue)).getText().toString());
        assertEquals(45, WallPreferenceManager.getIntValue(SharedPrefKeys.DIM_SEEKBAR_PROGRESS));
    }

    @Test
    public void screensShowTheBlurredWallpaperOrTheLiveWallpapersImage() throws Exception {
        // The two arrays run in parallel: the class at index i is checked against the background
        // view id at the same index, so reordering one array needs the same change in the other.
        Class<?>[] screens = {SettingsActivity.class, CategoryActivity.class, DreamSettingsActivity.class, LiveWallpaperSettings.class};
        com.zalsavex.android.wallpapers.Utils.AdapterPreload.getInstance(mApp);
        com.zalsavex.android.wallpapers.Utils.MyWallsPreload.getInstance(mApp);
        int[] backgrounds = {R.id.settings_background, R.id.categories_background, R.id.dream_settings_background,
                R.id.live_wallpaper_settings_background};
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(BackgroundPreload.getBlurDrawable(), ((ImageView) splash.findViewById(R.id.intro_background)).getDrawable());
        for (int i = 0; i < screens.length; i++) {
            android.app.Activity screen = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class)).setup().get();
            // assertSame shows that every screen uses the single drawable BackgroundPreload holds,
            // not its own blurred copy.
            assertSame(BackgroundPreload.getBlurDrawable(), ((ImageView) screen.findViewById(backgrounds[i])).getDrawable());
        }

        makeThisTheLiveWallpaper();
        // The image is copied into the live wallpapers folder as file_0 so the service has a
        // picture once its engine reports itself visible. A 100 ms idle follows before any screen
        // is built.
        TestSupport.copyImage("space_0.png", new java.io.File(com.zalsavex.android.wallpapers.Utils.Utils.LIVE_WALLS_DIR, "file_0"));
        com.zalsavex.android.wallpapers.provider.LiveWallpaperServiceTest.attach(false).onVisibilityChanged(true);
        idle(100);
        for (int i = 0; i < screens.length; i++) {
            android.app.Activity screen = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class)).setup().get();
            // With the app's service now the current wallpaper, each screen shows the service's
            // blurred background in place of BackgroundPreload's.
            assertSame(LiveWallpaperService.getBlurBackground(), ((ImageView) screen.findViewById(backgrounds[i])).getDrawable());
        }
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The home screen, by contrast, is expected to show the service's unblurred background.
        assertSame(LiveWallpaperService.getBackground(), ((ImageView) home.findViewById(R.id.wallpaper_background)).getDrawable());
    }
}
