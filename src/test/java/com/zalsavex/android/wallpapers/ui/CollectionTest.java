/*
 * Tests the My Collection grid in SettingsActivity. setUp copies two images in as a.png and b.png,
 * runs the splash preloads, and opens settings once the walls adapter exists. The helpers read the
 * grid items and the sorted folder names, tap a file and pick an entry from its dialog, open the
 * import menu, and answer a for-result start with a file URI. The tests cover adding files, the
 * per-file actions, zip import, export and clearing, and inputs that cannot be read.
 */
package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.answerYes;
import static com.zalsavex.android.wallpapers.TestSupport.chosen;
import static com.zalsavex.android.wallpapers.TestSupport.copyImage;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.adapters.MyWallsAdapter;
import com.zalsavex.android.wallpapers.provider.ImagesUrls;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.ui.views.ExpandableHeightGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    File mWalls;
    SettingsActivity mSettings;
    ExpandableHeightGridView mGrid;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        mWalls = new File(Utils.MY_WALLS_DIR);
        copyImage("abstract_0.png", new File(mWalls, "a.png"));
        copyImage("abstract_1.png", new File(mWalls, "b.png"));
        // What the splash preloads.
        AdapterPreload.getInstance(app);
        MyWallsPreload.getInstance(app);
        // The walls adapter must exist before settings is built so the grid is filled from it.
        idleUntil(() -> MyWallsPreload.getWallsAdapter(app) != null);
        mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mGrid = mSettings.findViewById(R.id.gridView1);
    }

    private List<String> grid() {
        MyWallsAdapter adapter = (MyWallsAdapter) mGrid.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItemString(i));
        return items;
    }

    private List<String> collection() {
        // File.list gives no set order, so the names are sorted naturally for stable comparisons.
        List<String> names = new ArrayList<>(Arrays.asList(mWalls.list()));
        names.sort(null);
        return names;
    }

    private void tapFile(String name, int action) {
        // The position comes from the grid's items, and action is the index of the entry picked in
        // the dialog that opens.
        mGrid.performItemClick(null, grid().indexOf(name), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    /** Opens the collection menu of the action bar and picks one of its entries. */
    private void collectionMenu(int entry) {
        // The import menu item opens a list whose entries these tests use as 0 to import, 1 to
        // export and 2 to clear.
        mSettings.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    }

    /** Answers the activity started for a result with the given file. */
    private void pick(File file) {
        // The most recent for-result request is answered with RESULT_OK and the file's URI as
        // data.
        ShadowActivity.IntentForResult request = shadowOf(mSettings).getNextStartedActivityForResult();
        shadowOf(mSettings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void gridListsTheFilesAndItsTilesActOnThem() throws Exception {
        // The files, then the add tile.
        List<String> files = new ArrayList<>(grid().subList(0, 2));
        files.sort(null);
        assertEquals(Arrays.asList("a.png", "b.png"), files);
        // The add tile is the item right after the files, here at index 2 with its own marker
        // string.
        assertEquals(2, grid().indexOf("ADD_SOME_MORE_CONTENT_PLEAsE"));

        mGrid.performItemClick(null, 2, 0);
        Intent picker = chosen(shadowOf(mSettings).peekNextStartedActivityForResult().intent);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        pick(copyImage("space_0.png", new File(TestSupport.storage(), "DCIM/photo.png")));
        assertEquals(3, collection().size());
        // The picked image is copied in under a file_import_ name, which sorts after a.png and
        // b.png, and the grid then holds three files and the add tile.
        assertTrue(collection().get(2).matches("file_import_.*\\.png"));
        assertEquals(4, grid().size());

        // File dialog entries are used as 0 set as, 1 edit, 2 share, 3 delete, and 4 set as
        // wallpaper.
        tapFile("a.png", 0);
        Intent setAs = chosen(shadowOf(mSettings).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(new File(mWalls, "a.png")), setAs.getData());
        tapFile("a.png", 1);
        assertEquals(Intent.ACTION_EDIT, chosen(shadowOf(mSettings).getNextStartedActivityForResult().intent).getAction());
        tapFile("a.png", 2);
        Intent share = chosen(shadowOf(mSettings).getNextStartedActivity());
        assertEquals(Uri.fromFile(new File(mWalls, "a.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        tapFile("b.png", 4);
        WallpaperManager wallpapers = WallpaperManager.getInstance(mSettings);
        // The file goes through MediaStore, whose Robolectric shadow decodes no pixels.
        assertTrue(idleUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));

        tapFile("a.png", 3);
        // Deleting asks for confirmation, and only after the yes are the file and its tile gone.
        answerYes();
        assertFalse(collection().contains("a.png"));
        assertFalse(grid().contains("a.png"));
        // A long press also deletes b.png once confirmed.
        mGrid.getOnItemLongClickListener().onItemLongClick(mGrid, null, grid().indexOf("b.png"), 0);
        answerYes();
        assertFalse(collection().contains("b.png"));
    }

    @Test
    public void menuImportsExportsAndClearsTheCollection() throws Exception {
        File zip = new File(TestSupport.storage(), "Download/set.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The archive holds an image at its root folder, a jpg one folder deeper, and a text
            // file, all with the same image bytes.
            for (String entry : new String[]{"set/c.png", "set/more/d.jpg", "set/notes.txt"}) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(Files.readAllBytes(new File("stubs/content/images/space_1.png").toPath()));
            }
        }
        collectionMenu(0);
        assertEquals(Intent.ACTION_GET_CONTENT, chosen(shadowOf(mSettings).peekNextStartedActivityForResult().intent).getAction());
        pick(zip);
        assertTrue(idleUntil(() -> collection().size() == 4));
        // Both images are imported under their bare file names, and the text entry is skipped.
        assertEquals(Arrays.asList("a.png", "b.png", "c.png", "d.jpg"), collection());
        // The grid catches up after the folder, ending with four files and the add tile.
        assertTrue(idleUntil(() -> grid().size() == 5));

        collectionMenu(0);
        pick(copyImage("space_3.png", new File(TestSupport.storage(), "Download/e.png")));
        // Importing a single image asks a question, and answering yes adds it under its own name.
        answerYes();
        assertTrue(collection().contains("e.png"));
        collectionMenu(0);
        File text = new File(TestSupport.storage(), "Download/notes.txt");
        text.createNewFile();
        pick(text);
        // A text file is refused with a toast that begins with this text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unsupported file format"));

        collectionMenu(1);
        // Export writes a single wallpaper_collection_ zip to BASE_DIRECTORY, whose entry names
        // match the folder's file names.
        File[] exports = new File(Utils.BASE_DIRECTORY).listFiles((dir, name) -> name.matches("wallpaper_collection_.*\\.zip"));
        assertEquals(1, exports.length);
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(exports[0]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        entries.sort(null);
        assertEquals(collection(), entries);

        // The left panel is pointed at the collection, so clearing must reset it.
        WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_NAME, "My Collection");
        WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_CONTENT, Utils.MY_WALLS_DIR + "a.png");
        collectionMenu(2);
        answerYes();
        assertEquals(0, collection().size());
        assertEquals(1, grid().size());
        // After clearing, the folder is empty, the grid keeps only the add tile, and the left
        // panel goes back to the select_category name and the default left URLs.
        assertEquals(mSettings.getString(R.string.select_category), WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_NAME));
        assertEquals(String.join(";", ImagesUrls.imageUrls_left), WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_CONTENT));

        collectionMenu(1);
        // With the collection empty, export only shows this toast.
        assertEquals("No images in your collection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesThatCannotBeReadAddNothing() throws Exception {
        // A picture that is gone by the time it is read.
        mGrid.performItemClick(null, 2, 0);
        // The picked file does not exist, so nothing is added.
        pick(new File(TestSupport.storage(), "DCIM/gone.png"));
        assertEquals(Arrays.asList("a.png", "b.png"), collection());

        File zip = new File(TestSupport.storage(), "Download/set.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), "not an archive".getBytes());
        collectionMenu(0);
        pick(zip);
        // The test waits until the latest dialog is closed before checking that the invalid
        // archive added no files.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(Arrays.asList("a.png", "b.png"), collection());
    }
}
