/*
 * Drives the dream service the way the system hosts a dream, then checks what it puts on screen.
 * First it saves preferences for the two panels' image lists, the dim level, the scroll setting
 * and the speed. It then gives the service the window of a plain activity through onWindowCreated
 * and attaches it. Next it reads the lists, background and scrim back from that window and
 * compares scroll offsets across idle time. It waits for every shown image to load, then destroys
 * the host to check that the image cache is emptied and both lists stop.
 */
package com.zalsavex.android.wallpapers.provider;

import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static com.zalsavex.android.wallpapers.TestSupport.offset;
import static com.zalsavex.android.wallpapers.ui.HomeTest.showsImages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.library.lib.provider.ScrollConfigOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DayDreamServiceTest {

    @Test
    public void dreamShowsTheDreamPanelsScrollingUnderTheScrim() throws Exception {
        // The fresh app's content server serves the test images, and each panel's content is a
        // ';'-joined string of two of their URLs.
        String images = TestSupport.freshApp().getBaseUrl() + "/images/";
        WallPreferenceManager.saveString(SharedPrefKeys.DREAM_LEFT_PANEL_CONTENT, images + "landscapes_0.png;" + images + "landscapes_1.png");
        WallPreferenceManager.saveString(SharedPrefKeys.DREAM_RIGHT_PANEL_CONTENT, images + "space_0.png;" + images + "space_1.png");
        // With the switch at 1, a progress of 40 is expected to show as a scrim alpha of 0.4 in
        // the check below.
        WallPreferenceManager.saveInt(SharedPrefKeys.DIM_SEEKBAR_SWITCH, 1);
        WallPreferenceManager.saveInt(SharedPrefKeys.DIM_SEEKBAR_PROGRESS, 40);
        WallPreferenceManager.saveInt(SharedPrefKeys.AUTO_SCROLL_POSITION, ScrollConfigOptions.LEFT.getConfigValue());
        WallPreferenceManager.saveInt(SharedPrefKeys.SPEED_PROGRESS, 3);

        // The system hosts a dream in a window of its own and hands it to the service.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Window window = host.get().getWindow();
        DayDreamService dream = Robolectric.buildService(DayDreamService.class).create().get();
        // The window is passed reflectively so the service lays out its views in the host's
        // window, and attaching comes after, matching the system's order; the lookups below depend
        // on both calls.
        ReflectionHelpers.callInstanceMethod(dream, "onWindowCreated", ClassParameter.from(Window.class, window));
        dream.onAttachedToWindow();

        ListView left = window.findViewById(R.id.list_left);
        ListView right = window.findViewById(R.id.list_right);
        // The left list is compared by adapter instance with the preloaded left dream adapter,
        // while the right list is checked through its first visible item, which must be the first
        // space image.
        assertEquals(AdapterPreload.getLeftDreamAdapter(), left.getAdapter());
        assertEquals(images + "space_0.png", right.getAdapter().getItem(right.getFirstVisiblePosition()));
        assertEquals(BackgroundPreload.getBackgroundDrawable(), ((ImageView) window.findViewById(R.id.wallpaper_background)).getDrawable());
        assertEquals(0.4f, window.findViewById(R.id.dim_scrim).getAlpha(), 0.001f);

        // The settings run the left list three times faster.
        idle(200);
        int leftStart = offset(left);
        int rightStart = offset(right);
        idle(1000);
        int rightMoved = offset(right) - rightStart;
        assertTrue(rightMoved > 0);
        // The left travel must be three times the right within half the right's travel; if the
        // right moves 20 px, the left must move between 50 and 70 px.
        assertEquals(3 * rightMoved, offset(left) - leftStart, rightMoved / 2);

        // The Picasso instance is taken now so its memory snapshot can still be read after the
        // dream is destroyed.
        Picasso picasso = Picasso.with(dream);
        // Every image of both lists has loaded, so no load lands after the cache is released.
        int tall = dream.getResources().getDimensionPixelSize(R.dimen.item_height_tall);
        int small = dream.getResources().getDimensionPixelSize(R.dimen.item_height_small);
        // Left rows are expected at the tall item height and right rows at the small one;
        // idleUntil gives false if that is not reached in time, which fails the test.
        assertTrue(idleUntil(() -> showsImages(left, tall) && showsImages(right, small)));
        // The dream ends: its window goes away, the cache is released and the lists stand still.
        host.pause().stop().destroy();
        // A snapshot size of 0 means the memory cache holds nothing once the host window is gone.
        assertEquals(0, picasso.getSnapshot().size);
        // New baselines are taken after destroy, so equal offsets after a further second show that
        // neither list moves any more.
        leftStart = offset(left);
        rightStart = offset(right);
        idle(1000);
        assertEquals(leftStart, offset(left));
        assertEquals(rightStart, offset(right));
    }
}
