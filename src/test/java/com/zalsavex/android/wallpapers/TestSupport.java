package com.zalsavex.android.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.NetworkReceiver;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.Utils.WallpaperJSONManager;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.stubs.ContentServer;
import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every test starts from: an empty external storage that stays at one path for the whole run
 * (Utils keeps its folders in constants), the app's singletons (and Picasso's) dropped as a new
 * process would have them, and the content server's category list saved as the app's last list.
 */
public final class TestSupport {

    private static Path sStorage;
    private static ContentServer sServer;

    public static ContentServer freshApp() throws IOException {
        if (sStorage == null) {
            sStorage = Files.createTempDirectory("external");
            sServer = ContentServer.start();
        }
        delete(sStorage.toFile());
        sStorage.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sStorage);
        ShadowEnvironment.setExternalStoragePublicDirectory(sStorage);

        ReflectionHelpers.setStaticField(AdapterPreload.class, "mAdapterPreload", null);
        ReflectionHelpers.<List<?>>getStaticField(AdapterPreload.class, "mCachedLocally").clear();
        ReflectionHelpers.setStaticField(BackgroundPreload.class, "mBlurBackground", null);
        ReflectionHelpers.setStaticField(MyWallsPreload.class, "mWallsPreload", null);
        ReflectionHelpers.setStaticField(MyWallsPreload.class, "wallsAdapter", null);
        ReflectionHelpers.setStaticField(WallpaperJSONManager.class, "mManager", null);
        for (String list : new String[]{"categories_names", "categories_objects", "categories_urls",
                "categories_previews", "categories_numbers"}) {
            ReflectionHelpers.<List<?>>getStaticField(WallpaperJSONManager.class, list).clear();
        }
        ReflectionHelpers.setStaticField(NetworkReceiver.class, "mShowing", false);
        ReflectionHelpers.setStaticField(LiveWallpaperService.class, "mBackground", null);
        ReflectionHelpers.setStaticField(LiveWallpaperService.class, "mBlurBackground", null);
        // A new Picasso too: an old one's loads of unreachable hosts would hold its few threads.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);

        WallPreferenceManager.saveString(SharedPrefKeys.PREVIOUS_JSON_INFO, sServer.getCategoryList());
        return sServer;
    }

    /**
     * Frames come one by one as time goes on, so an endless animation (the pan of the detail and
     * "Set as" screens) does not run its whole course inside one step of the clock.
     */
    public static void frameByFrame() {
        ShadowChoreographer.setPaused(true);
    }

    public static File storage() {
        return sStorage.toFile();
    }

    /**
     * Runs the main looper, with background threads (AsyncTask, Picasso) free to work, until the
     * condition holds or ten seconds have gone by.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return true;
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * How many times the main looper holds r, waiting to run.
     */
    public static int posted(Runnable r) {
        int count = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
             m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() == r) count++;
        }
        return count;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Copies one of the content server's images (stubs/content/images) to dest.
     */
    public static File copyImage(String name, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        Files.copy(new File("stubs/content/images", name).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return dest;
    }

    /**
     * The colour in the middle of a bitmap drawable (the stand-in's images are plain colours).
     */
    public static int colorOf(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static int colorOf(String image) {
        return BitmapFactory.decodeFile("stubs/content/images/" + image).getPixel(0, 0);
    }

    /**
     * Presses the positive button of the dialog in front and waits until it has closed.
     */
    public static void answerYes() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
    }

    /**
     * The intent a chooser was started with.
     */
    public static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * How far a list of rows of one height has scrolled, in pixels.
     */
    public static int offset(ListView list) {
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() * (first.getHeight() + list.getDividerHeight()) - first.getTop();
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
