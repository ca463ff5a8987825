/*
 * Checks the home screen's two side-by-side scrolling image lists. setUp stores five left-panel
 * and four right-panel URLs in preferences, joined with semicolons, before StartActivity is built.
 * The lists are filled from those panels through CircularAdapter, which wraps a panel round in
 * both directions. The tests measure scrolling with offset() and compare row heights with the size
 * dimensions. They also click rows to read the URL handed to DetailActivity and drive
 * ListBuddiesFragment's setters for gap, divider, speed and row size.
 */
package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static com.zalsavex.android.wallpapers.TestSupport.offset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.adapters.CircularAdapter;
import com.zalsavex.android.wallpapers.provider.ImagesUrls;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.stubs.ContentServer;
import com.zalsavex.android.wallpapers.ui.fragments.ListBuddiesFragment;
import com.zalsavex.library.lib.provider.ScrollConfigOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    List<String> mLeft;
    List<String> mRight;
    ActivityController<StartActivity> mController;
    StartActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ContentServer server = TestSupport.freshApp();
        String base = server.getBaseUrl() + "/images/";
        mLeft = Arrays.asList(base + "abstract_0.png", base + "abstract_1.png", base + "abstract_2.png",
                base + "abstract_3.png", base + "landscapes_0.png");
        mRight = Arrays.asList(base + "space_0.png", base + "space_1.png", base + "space_2.png", base + "space_3.png");
        // Saved before the activity is built, since the lists are filled from these keys when the
        // screen is set up.
        WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_CONTENT, String.join(";", mLeft));
        WallPreferenceManager.saveString(SharedPrefKeys.RIGHT_PANEL_CONTENT, String.join(";", mRight));
        mController = Robolectric.buildActivity(StartActivity.class).setup();
        mActivity = mController.get();
    }

    private ListView list(int id) {
        return mActivity.findViewById(id);
    }

    /** True when every row on screen is the row height and shows its image scaled to it, not the placeholder. */
    public static boolean showsImages(ListView list, int rowHeight) {
        // Each row is cast to ImageView, so the lists' children must be bare image views.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = (ImageView) list.getChildAt(i);
            // An intrinsic height equal to the row height means the loaded bitmap was scaled to
            // the row, where a placeholder would differ.
            if (image.getDrawable() == null || image.getDrawable().getIntrinsicHeight() != rowHeight
                    || image.getHeight() != rowHeight) return false;
        }
        // An empty list counts as not showing, so idleUntil keeps waiting until rows exist.
        return list.getChildCount() > 0;
    }

    private String urlOfClick(ListView list, int position) {
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition. The position also serves as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Consumes the started intent, so each click is read exactly once.
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail.getStringExtra("url");
    }

    @Test
    public void columnsShowPanelImagesAndScrollUntilStopped() {
        ListView left = list(R.id.list_left);
        ListView right = list(R.id.list_right);
        int tall = mActivity.getResources().getDimensionPixelSize(R.dimen.item_height_tall);
        int small = mActivity.getResources().getDimensionPixelSize(R.dimen.item_height_small);
        assertTrue(idleUntil(() -> showsImages(left, tall) && showsImages(right, small)));
        CircularAdapter adapter = (CircularAdapter) left.getAdapter();
        // The first row on screen shows each panel's first image.
        assertEquals(mLeft.get(0), adapter.getItem(left.getFirstVisiblePosition()));
        assertEquals(mRight.get(0), ((CircularAdapter) right.getAdapter()).getItem(right.getFirstVisiblePosition()));

        int leftStart = offset(left);
        int rightStart = offset(right);
        idle(1000);
        int leftMoved = offset(left) - leftStart;
        int rightMoved = offset(right) - rightStart;
        assertTrue(leftMoved > 0);
        // The layout's autoScrollFaster option runs the right list faster, so the two drift.
        assertTrue(rightMoved > leftMoved);

        mController.pause().stop();
        int stopped = offset(left);
        idle(1000);
        // After pause and stop the offset holds for a whole second.
        assertEquals(stopped, offset(left));

        // A dreaming layout scrolls by itself.
        ListBuddiesFragment fragment = (ListBuddiesFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
        fragment.setDreaming(true);
        idle(1000);
        assertNotEquals(stopped, offset(left));
    }

    @Test
    public void emptyPanelShowsTheBundledImages() {
        WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_CONTENT, "");
        // After reset, AdapterPreload reads the now empty preference again and falls back to
        // ImagesUrls.imageUrls_left.
        AdapterPreload.reset();
        assertEquals(Arrays.asList(ImagesUrls.imageUrls_left), AdapterPreload.getLeftImages());
        assertEquals(ImagesUrls.imageUrls_left[0], AdapterPreload.getLeftAdapter().getItem(0));
    }

    @Test
    public void tapsOpenTheImageAndMenuOpensSettings() {
        ListView left = list(R.id.list_left);
        ListView right = list(R.id.list_right);
        idleUntil(() -> left.getChildCount() > 0 && right.getChildCount() > 0);

        // The row three items below the first shows image 3 of the left panel.
        int third = left.getFirstVisiblePosition() + 2;
        // The adapter item and the URL sent to the detail screen must agree. For the right list
        // the wrap is checked: its first visible row shows mRight.get(0), so three rows above it
        // give (0 - 3) mod 4 = 1, that is mRight.get(1).
        assertEquals(mLeft.get(2), ((CircularAdapter) left.getAdapter()).getItem(third));
        assertEquals(mLeft.get(2), urlOfClick(left, third));
        // Rows past the end of the panel start it again.
        assertEquals(mRight.get(1), urlOfClick(right, right.getFirstVisiblePosition() - 3));

        // The action bar's only item.
        assertTrue(mActivity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, 0, 0));
        // The options panel action at index 0 must open settings.
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void customizeCallsChangeTheLists() {
        // The first fragment is the layout that holds both lists.
        ListBuddiesFragment fragment = (ListBuddiesFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
        ListView left = list(R.id.list_left);
        ListView right = list(R.id.list_right);
        View gap = mActivity.findViewById(R.id.gap);
        idleUntil(() -> left.getChildCount() > 0);

        fragment.setGap(40);
        fragment.setDividerHeight(12);
        idle(50);
        assertEquals(40, gap.getWidth());
        assertEquals(12, left.getDividerHeight());
        // The right list starts 40 pixels past the left list's right edge, so the gap sits between
        // them.
        assertEquals(left.getRight() + 40, right.getLeft());

        fragment.setSpeed(3);
        fragment.setAutoScrollFaster(ScrollConfigOptions.LEFT.getConfigValue(), 4);
        int leftStart = offset(left);
        int rightStart = offset(right);
        idle(1000);
        int leftMoved = offset(left) - leftStart;
        int rightMoved = offset(right) - rightStart;
        assertTrue(rightMoved > 0);
        // With left named faster by 4 at speed 3, the left offset grows more than three times the
        // right one in a second.
        assertTrue(leftMoved > 3 * rightMoved);

        // Dragging the left list by hand moves the right one with it, faster when it is named.
        fragment.setScrollFaster(ScrollConfigOptions.RIGHT.getConfigValue());
        // Auto-scroll stops here, so only the touch moves the lists.
        mController.pause().stop();
        rightStart = offset(right);
        long now = android.os.SystemClock.uptimeMillis();
        // The touch goes down at y 300 and moves to 250, a drag of 50 pixels upward.
        left.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 300, 0));
        left.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, 50, 250, 0));
        // With the right list named to scroll faster, it moves 100 pixels, twice the drag.
        assertEquals(100, offset(right) - rightStart);

        mController.start().resume();
        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.item_height_medium);
        WallPreferenceManager.saveFloat(SharedPrefKeys.LEFT_SIZE_SPINNER, size);
        CircularAdapter before = (CircularAdapter) left.getAdapter();
        fragment.setLeftSize(size);
        // Changing the size swaps in a new adapter instead of altering the old one.
        assertNotEquals(before, left.getAdapter());
        assertTrue(idleUntil(() -> showsImages(left, size)));
        int position = left.getFirstVisiblePosition() + 1;
        // After the swap the first visible row still shows the panel's first image, so the next
        // row gives mLeft.get(1).
        assertEquals(mLeft.get(1), urlOfClick(left, position));
    }
}
