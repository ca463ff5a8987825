/*
 * Keeps one shared set of four CircularAdapter instances, two for the wallpaper panels and two for
 * the dream panels, built from image lists stored in preferences. Each list is parsed from a
 * ';'-separated preference. Each entry is swapped for its copy under Utils.MY_WALLS_DIR when that
 * file exists, and the swap is recorded for inCollection. All state is static, so getInstance must
 * run once with a Context before reset or getNewAdapter build adapters. The other static calls
 * read, or rebuild in place, the shared lists and adapters.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.content.Context;

import com.zalsavex.android.wallpapers.adapters.CircularAdapter;
import com.zalsavex.android.wallpapers.provider.ImagesUrls;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdapterPreload {
    private static final String TAG = AdapterPreload.class.getCanonicalName();
    /**
     * Created once by getInstance; the Context passed on any later call is ignored.
     */
    private static AdapterPreload mAdapterPreload;

    private static CircularAdapter mAdapterLeft, mAdapterRight;
    private static CircularAdapter mDreamAdapterLeft, mDreamAdapterRight;
    private static List<String> mImagesLeft = new ArrayList<>();
    private static List<String> mImagesRight = new ArrayList<>();
    private static List<String> mDreamImagesLeft = new ArrayList<>();
    private static List<String> mDreamImagesRight = new ArrayList<>();
    private static List<String> mCachedLocally = new ArrayList<>();
    private static boolean mUseCache = true;

    /**
     * Set only by the constructor and reused by initialize and getNewAdapter for every adapter
     * they build.
     */
    private static Context mContext;

    public static final int LEFT_ADAPTER = 0;
    public static final int RIGHT_ADAPTER = 1;

    public static AdapterPreload getInstance(Context context) {
        if(mAdapterPreload == null) {
            mAdapterPreload = new AdapterPreload(context);
        }

        return mAdapterPreload;
    }

    private AdapterPreload(Context context) {
        mContext = context;

        initialize();
    }

    private static void initialize() {
        //Check if cache is in use, re-cache local, load adapters
        mUseCache = WallPreferenceManager.getIntValue(SharedPrefKeys.USE_CACHE) == 1;
        // The four lists are filled before the adapters below are built, because each adapter is
        // handed one of these lists.
        loadLeftImages();
        loadLeftDreamImages();
        loadRightImages();
        loadRightDreamImages();

        // Size preferences are stored as floats and truncated, e.g. 2.7 becomes 2. An empty panel
        // shows the bundled images.
        mAdapterLeft = new CircularAdapter(mContext, (int) WallPreferenceManager.getFloatValue(SharedPrefKeys.LEFT_SIZE_SPINNER), mUseCache, getLeftImages());
        mAdapterRight = new CircularAdapter(mContext, (int) WallPreferenceManager.getFloatValue(SharedPrefKeys.RIGHT_SIZE_SPINNER), mUseCache, getRightImages());

        // Dream adapters get their lists as loaded, with no bundled fallback, so an empty dream
        // panel gives an adapter over an empty list.
        mDreamAdapterLeft = new CircularAdapter(mContext, (int) WallPreferenceManager.getFloatValue(SharedPrefKeys.LEFT_SIZE_SPINNER), mUseCache, mDreamImagesLeft);
        mDreamAdapterRight = new CircularAdapter(mContext, (int) WallPreferenceManager.getFloatValue(SharedPrefKeys.RIGHT_SIZE_SPINNER), mUseCache, mDreamImagesRight);
    }

    public static void loadLeftImages() {
        // Clears and refills the same list object instead of replacing it; the other three loaders
        // work the same way on their own preference key.
        mImagesLeft.clear();
        String imgs = WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_CONTENT);
        // Panel content is a ';'-separated list. An empty preference yields one empty entry, which
        // is skipped, and trailing separators are dropped: "a;b;" gives ["a", "b"].
        String[] leftWalls = imgs.split(";");

        for (String path : leftWalls)
            if (!path.isEmpty()) mImagesLeft.add(storedLocal(path));
    }

    public static void loadRightImages() {
        mImagesRight.clear();
        String imgs = WallPreferenceManager.getString(SharedPrefKeys.RIGHT_PANEL_CONTENT);
        String[] rightWalls = imgs.split(";");

        for (String path : rightWalls)
            if (!path.isEmpty()) mImagesRight.add(storedLocal(path));
    }

    public static void loadLeftDreamImages() {
        mDreamImagesLeft.clear();
        String imgs = WallPreferenceManager.getString(SharedPrefKeys.DREAM_LEFT_PANEL_CONTENT);
        String[] leftDreams = imgs.split(";");

        for (String path : leftDreams)
            if (!path.isEmpty()) mDreamImagesLeft.add(storedLocal(path));
    }

    public static void loadRightDreamImages() {
        mDreamImagesRight.clear();
        String imgs = WallPreferenceManager.getString(SharedPrefKeys.DREAM_RIGHT_PANEL_CONTENT);
        String[] rightDreams = imgs.split(";");

        for (String path : rightDreams)
            if (!path.isEmpty()) mDreamImagesRight.add(storedLocal(path));
    }

    /**
     * Maps a stored path to a file of the same base name in the local collection. For example,
     * "a/b/sky.jpg" becomes MY_WALLS_DIR + "sky.jpg" when that file exists, and is returned
     * unchanged otherwise. Each hit is appended to mCachedLocally, repeats included when one file
     * appears in several panels.
     */
    private static String storedLocal(String path) {
        String mFilename = path.substring(path.lastIndexOf("/") + 1, path.length());
        File newFile = new File(Utils.MY_WALLS_DIR + mFilename);
        if(newFile.exists()) {
            mCachedLocally.add(newFile.toString());
            path = newFile.toString();
        }
        return path;
    }

    public static void reCacheLocalImages() {
        // Cleared first because every storedLocal hit appends to it, so reloading alone would
        // stack duplicates; the lists are refreshed here but no adapter is rebuilt.
        mCachedLocally.clear();
        loadLeftImages();
        loadLeftDreamImages();
        loadRightImages();
        loadRightDreamImages();
    }

    public static boolean inCollection(String mFilename) {
        // Matches the full local path string that storedLocal built, not a bare file name.
        return mCachedLocally.contains(mFilename);
    }

    public static void spankCache() {
        // Requires initialize to have run; each of the four adapters is asked in turn.
        mAdapterLeft.spankCache();
        mAdapterRight.spankCache();
        mDreamAdapterLeft.spankCache();
        mDreamAdapterRight.spankCache();
    }

    /**
     * Only updates the flag; adapters already built keep the value they were given.
     */
    public static boolean setUseCache() {
        mUseCache = (WallPreferenceManager.getIntValue(SharedPrefKeys.USE_CACHE) == 1);
        return mUseCache;
    }

    /**
     * Sets CACHE_CHANGED to 1, then rebuilds all four lists and adapters from current preferences,
     * replacing the adapter objects, so callers must fetch them again through the getters.
     */
    public static void reset() {
        mCachedLocally.clear();
        WallPreferenceManager.saveInt(SharedPrefKeys.CACHE_CHANGED, 1);
        initialize();
    }

    public static CircularAdapter getLeftAdapter() {
        return mAdapterLeft;
    }

    public static CircularAdapter getRightAdapter() {
        return mAdapterRight;
    }

    public static CircularAdapter getLeftDreamAdapter() { return mDreamAdapterLeft; }

    public static CircularAdapter getRightDreamAdapter() { return mDreamAdapterRight; }

    public static List<String> getLeftImages() {
        // When the left list is empty the bundled left URLs are appended to it, so they stay in
        // the list until the next load clears it.
        if(mImagesLeft == null || mImagesLeft.isEmpty()) {
            mImagesLeft.addAll(Arrays.asList(ImagesUrls.imageUrls_left));
        }
        return mImagesLeft;
    }

    public static List<String> getRightImages() {
        if(mImagesRight == null || mImagesRight.isEmpty()) {
            mImagesRight.addAll(Arrays.asList(ImagesUrls.imageUrls_right));
        }
        return mImagesRight;
    }

    /**
     * Clears the current adapters' caches, then builds a replacement for the chosen side. The size
     * is read from preferences in place of the size argument, and the stored Context is used in
     * place of the one passed. For LEFT_ADAPTER the left list is also replaced by images. Any
     * other type builds nothing and returns the current left adapter.
     */
    public static CircularAdapter getNewAdapter(Context context, int adapterType, int size, boolean cache, List<String> images) {
        CircularAdapter newAdapter = mAdapterLeft;
        spankCache();
        switch(adapterType) {
            case LEFT_ADAPTER:
                size = (int) WallPreferenceManager.getFloatValue(SharedPrefKeys.LEFT_SIZE_SPINNER);
                mImagesLeft = images;
                newAdapter = new CircularAdapter(mContext, size, cache, images);
                mAdapterLeft = newAdapter;
                break;
            case RIGHT_ADAPTER:
                size = (int) WallPreferenceManager.getFloatValue(SharedPrefKeys.RIGHT_SIZE_SPINNER);
                newAdapter = new CircularAdapter(mContext, size, cache, images);
                mAdapterRight = newAdapter;
                break;

            default:

        }
        return newAdapter;
    }
}
