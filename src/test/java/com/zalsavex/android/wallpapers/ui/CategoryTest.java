/*
 * Covers the category screens. A settings panel opens CategoryActivity with a panel index, and
 * tapping a row opens CategoryPreviewActivity. Choosing select there saves the category's images
 * for that panel, or downloads them for the live wallpaper. setUp runs what the splash preloads
 * and waits for three catalogue categories. The helpers write collection files, tap list rows,
 * read row titles and grid items, and find the next started activity on either the activity or the
 * application. Other tests check that the catalogue wait does not block setup, that non-JSON
 * downloads clear the busy state, and that a broken collection folder is coped with.
 */
package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.CategoryManager;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.Utils.WallpaperJSONManager;
import com.zalsavex.android.wallpapers.adapters.CategoryAdapter;
import com.zalsavex.android.wallpapers.adapters.PreviewAdapter;
import com.zalsavex.android.wallpapers.models.CategoryInfo;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.stubs.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    Application mApp;
    String mImages;

    @Before
    public void setUp() throws Exception {
        ContentServer server = TestSupport.freshApp();
        // Every expected image URL is built from this base, so it matches what the content server
        // lists.
        mImages = server.getBaseUrl() + "/images/";
        mApp = RuntimeEnvironment.getApplication();
        // What the splash preloads.
        AdapterPreload.getInstance(mApp);
        MyWallsPreload.getInstance(mApp);
        WallpaperJSONManager.getInstance(mApp);
        // The wait's result is not asserted here, and the tests that need the catalogue check it
        // again.
        idleUntil(() -> WallpaperJSONManager.getCategories().size() == 3);
    }

    /**
     * Each file's content is its own name, so these are not decodable images; the name is appended
     * directly to MY_WALLS_DIR after the folder is made.
     */
    static void addToCollection(String... names) throws IOException {
        new File(Utils.MY_WALLS_DIR).mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(Utils.MY_WALLS_DIR + name)) {
                out.write(name.getBytes());
            }
        }
    }

    /**
     * Taps the centre of the attached child at this index, which is a visible row and not an
     * adapter position, with up following down by 50 ms.
     */
    static void tap(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Only attached children are read, so rows scrolled off screen are not included.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Reads every adapter item, including those not on screen, through getItemString.
     */
    static List<String> items(GridView grid) {
        List<String> items = new ArrayList<>();
        PreviewAdapter adapter = (PreviewAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItemString(i));
        return items;
    }

    /**
     * A start may be recorded on the activity or, when made through the application context, on
     * the application, so both are checked in turn.
     */
    private Intent nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void panelOpensCategoriesAndThePreviewOfTheTappedOne() throws Exception {
        addToCollection("a.png", "b.png");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The left panel opens the category list with panel index 0.
        settings.findViewById(R.id.left_panel_content).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("panel", -1));

        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView list = categories.findViewById(R.id.cardList);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1));
        CategoryAdapter adapter = (CategoryAdapter) list.getAdapter();
        // Four rows: My Collection first, then the three catalogue categories, with Space last at
        // position 3.
        assertEquals(4, adapter.getItemCount());
        assertEquals("Space", adapter.getNameFromPosition(3));
        assertEquals(Arrays.asList("My Collection", "Abstract"), titles(list).subList(0, 2));
        int small = categories.getResources().getDimensionPixelSize(R.dimen.item_height_small);
        // The Abstract row's image must end up at the small item height once loaded.
        assertTrue(idleUntil(() -> ((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.image))
                .getDrawable().getIntrinsicHeight() == small));

        // With only two files, tapping My Collection shows the toast and starts nothing.
        tap(list, 0);
        assertEquals("Please add 3 or more wallpapers to your collection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(categories).getNextStartedActivity());

        tap(list, 1);
        Intent preview = shadowOf(categories).getNextStartedActivity();
        assertEquals("Abstract", preview.getStringExtra("name"));
        assertEquals(0, preview.getIntExtra("panel", -1));
        CategoryPreviewActivity activity = Robolectric.buildActivity(CategoryPreviewActivity.class, preview).setup().get();
        GridView grid = activity.findViewById(R.id.gridView1);
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        assertEquals("Abstract", ((TextView) activity.findViewById(R.id.category_text)).getText().toString());
        assertEquals(Arrays.asList(mImages + "abstract_0.png", mImages + "abstract_1.png",
                mImages + "abstract_2.png", mImages + "abstract_3.png"), items(grid));
    }

    @Test
    public void selectSavesTheCategoryForThePanel() {
        // Panel 1 is the right panel, and catalogue URL index 2 is the Space category.
        Intent intent = new Intent(mApp, CategoryPreviewActivity.class).putExtra("panel", 1)
                .putExtra("name", "Space").putExtra("url", WallpaperJSONManager.getCateogryUrls().get(2));
        CategoryPreviewActivity preview = Robolectric.buildActivity(CategoryPreviewActivity.class, intent).setup().get();
        idleUntil(() -> ((GridView) preview.findViewById(R.id.gridView1)).getAdapter() != null);

        preview.findViewById(R.id.select_button).performClick();
        List<String> space = Arrays.asList(mImages + "space_0.png", mImages + "space_1.png",
                mImages + "space_2.png", mImages + "space_3.png");
        // Saving happens after a wait, so the test idles until the right content equals the four
        // space URLs joined by ';'.
        assertTrue(idleUntil(() -> String.join(";", space).equals(WallPreferenceManager.getString(SharedPrefKeys.RIGHT_PANEL_CONTENT))));
        assertEquals("Space", WallPreferenceManager.getString(SharedPrefKeys.RIGHT_PANEL_NAME));
        // The return to settings is started only after a delay, so 400 ms is idled before the next
        // start is read.
        idle(400);
        Intent next = nextStarted(preview);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        // The saved name appears as the settings summary, and a new StartActivity's right list
        // begins with the first space image.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertEquals("Space", ((TextView) settings.findViewById(R.id.right_panel_summary)).getText().toString());
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        android.widget.ListView right = home.findViewById(R.id.list_right);
        assertEquals(space.get(0), right.getAdapter().getItem(right.getFirstVisiblePosition()));
    }

    @Test
    public void myCollectionFillsThePanelWithTheLocalFiles() throws Exception {
        addToCollection("a.png", "b.png", "c.png");
        Intent intent = new Intent(mApp, CategoryPreviewActivity.class).putExtra("panel", 0)
                .putExtra("name", "My Collection").putExtra("url", "local");
        CategoryPreviewActivity preview = Robolectric.buildActivity(CategoryPreviewActivity.class, intent).setup().get();
        List<String> files = new ArrayList<>();
        // The expected lists use the order of listFiles, and the grid shows each path with the
        // prefix "local".
        for (File file : new File(Utils.MY_WALLS_DIR).listFiles()) files.add(file.toString());
        assertEquals(3, files.size());
        List<String> local = new ArrayList<>();
        for (String file : files) local.add("local" + file);
        assertEquals(local, items(preview.findViewById(R.id.gridView1)));

        preview.findViewById(R.id.select_button).performClick();
        assertEquals("My Collection", WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_NAME));
        // The saved content holds the paths without the "local" prefix, in the same order.
        assertEquals(files, Arrays.asList(WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_CONTENT).split(";")));
        // The left adapter already holds the first file right after the click, with no idling.
        assertEquals(files.get(0), AdapterPreload.getLeftAdapter().getItem(0));
        assertEquals(SettingsActivity.class.getName(), nextStarted(preview).getComponent().getClassName());
    }

    @Test
    public void liveWallpaperCategoryIsDownloadedAfterConfirming() {
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        settings.findViewById(R.id.change_content).performClick();
        Intent categories = shadowOf(settings).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), categories.getComponent().getClassName());
        // The live wallpaper settings open the category list with panel index 2.
        assertEquals(2, categories.getIntExtra("panel", -1));

        // The preview intent is copied from the category intent so it keeps panel 2.
        Intent intent = new Intent(categories).setClass(mApp, CategoryPreviewActivity.class)
                .putExtra("name", "Abstract").putExtra("url", WallpaperJSONManager.getCateogryUrls().get(0));
        CategoryPreviewActivity preview = Robolectric.buildActivity(CategoryPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.select_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(preview.getString(R.string.set_category_warning), shadowOf(dialog).getMessage().toString());
        // Confirming the warning starts the download, which ends with a start on the application.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null));
        assertEquals(LiveWallpaperSettings.class.getName(), nextStarted(preview).getComponent().getClassName());
        assertEquals("Abstract", WallPreferenceManager.getString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT_NAME));
        String[] files = new File(Utils.LIVE_WALLS_DIR).list();
        Arrays.sort(files);
        // The four Abstract images are saved as file_0 to file_3 in the live wallpaper folder.
        assertEquals(Arrays.asList("file_0", "file_1", "file_2", "file_3"), Arrays.asList(files));
        // The service's static papers list is read reflectively and must hold the four downloaded
        // files.
        List<?> papers = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.zalsavex.android.wallpapers.provider.LiveWallpaperService.class, "papers");
        assertEquals(4, papers.size());
    }

    @Test
    public void categoriesWaitForTheCatalogueWithoutHoldingTheScreen() {
        // Any load started in setUp must finish first, or it could reset the flag forced next.
        assertTrue(idleUntil(() -> !WallpaperJSONManager.processing()));
        // Forcing mProcessing on makes the catalogue look busy while the activity is built.
        ReflectionHelpers.setStaticField(WallpaperJSONManager.class, "mProcessing", true);
        // Ends a wait on the screen's own thread, were there one.
        Thread guard = new Thread(() -> {
            try {
                Thread.sleep(5000);
                ReflectionHelpers.setStaticField(WallpaperJSONManager.class, "mProcessing", false);
            } catch (InterruptedException notNeeded) {
            }
        });
        // The guard is interrupted below, so in a passing run its sleep ends early and it does not
        // touch the flag.
        guard.start();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView list = categories.findViewById(R.id.cardList);
        // Setup has returned, and after 300 ms with the catalogue still busy the list has no
        // adapter yet.
        idle(300);
        assertNull(list.getAdapter());

        guard.interrupt();
        ReflectionHelpers.setStaticField(WallpaperJSONManager.class, "mProcessing", false);
        // Once the flag is cleared, the list fills on its own with three rows.
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void downloadsThatAreNotJsonLeaveNothingBusy() {
        // A non-JSON previous response followed by a reset must still end processing, or this wait
        // would time out.
        WallPreferenceManager.saveString(SharedPrefKeys.PREVIOUS_JSON_INFO, "not json");
        WallpaperJSONManager.resetJSONContent();
        assertTrue(idleUntil(() -> !WallpaperJSONManager.processing()));

        // The current left content is kept, to show later that a failed select leaves it
        // unchanged.
        String content = WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_CONTENT);
        Intent intent = new Intent(mApp, CategoryPreviewActivity.class).putExtra("panel", 0)
                .putExtra("name", "Abstract").putExtra("url", mImages + "abstract_0.png");
        CategoryPreviewActivity preview = Robolectric.buildActivity(CategoryPreviewActivity.class, intent).setup().get();
        GridView grid = preview.findViewById(R.id.gridView1);
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        assertEquals(0, grid.getAdapter().getCount());

        preview.findViewById(R.id.select_button).performClick();
        assertTrue(idleUntil(() -> !WallpaperJSONManager.processing()));
        idle(400);
        // After processing ends and the 400 ms delay passes, the left content is the same as
        // before.
        assertEquals(content, WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_CONTENT));
    }

    @Test
    public void myCollectionEntryCopesWithItsFolder() throws Exception {
        File folder = new File(Utils.MY_WALLS_DIR);
        // The folder is removed and a plain file is created at its path, so the folder can be
        // neither made nor listed.
        TestSupport.delete(folder);
        folder.getParentFile().mkdirs();
        // A file where the folder should be: it can be neither made nor listed.
        new FileOutputStream(folder).close();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView list = categories.findViewById(R.id.cardList);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // Even with the folder unusable, the list shows three rows.
        assertEquals(3, list.getAdapter().getItemCount());

        // Every file has the name of a category's preview.
        folder.delete();
        addToCollection("abstract_0.png", "space_0.png");
        List<CategoryInfo> info = new ArrayList<>();
        // getInfo runs on a daemon thread joined for at most 5 seconds, so a hang fails the
        // assertion instead of stopping the test; the join also makes the thread's additions
        // visible here.
        Thread reader = new Thread(() -> info.addAll(CategoryManager.getInfo(true)));
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertFalse(reader.isAlive());
        assertEquals("My Collection", info.get(0).title);
        // The My Collection preview is one of the local files, given with the "local" prefix.
        assertTrue(info.get(0).preview.startsWith("local" + Utils.MY_WALLS_DIR));
    }
}
