package com.zalsavex.android.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.NetworkReceiver;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.Utils.WallpaperJSONManager;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.stubs.ContentServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every test starts from: an empty external storage that stays at one path for the whole run
 * (Utils keeps its folders in constants), the app's singletons dropped as a new process would have
 * them, and the content server's category list saved as the app's last list.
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

        WallPreferenceManager.saveString(SharedPrefKeys.PREVIOUS_JSON_INFO, sServer.getCategoryList());
        return sServer;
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

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
