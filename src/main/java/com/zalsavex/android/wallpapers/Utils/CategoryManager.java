/*
 * Builds the category list for browsing: an optional "My Collection" entry for the local wallpaper
 * folder, followed by one entry per remote category from WallpaperJSONManager. The list is cached
 * in a static field and rebuilt only on request. The local entry's preview is a random local file
 * whose name does not match a remote category preview. That is why previews is fetched before the
 * local entry is made.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.os.Environment;

import com.zalsavex.android.wallpapers.models.CategoryInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class CategoryManager {

    private static CategoryManager mInstance;
    private static List<CategoryInfo> info;
    private static List<String> previews;
    private static final String TAG = CategoryManager.class.getCanonicalName();

    public static CategoryManager getInstance() {
        if(mInstance == null) {
            mInstance = new CategoryManager();
        }
        return mInstance;
    }

    /**
     * Returns the cached list unless refresh is true or none exists yet; a rebuild replaces the
     * list object rather than editing it.
     */
    public static List<CategoryInfo> getInfo(boolean refresh) {
        if(info == null || refresh) {
            info = new ArrayList<>();
            List<String> categories = WallpaperJSONManager.getCategories();
            List<String> urls = WallpaperJSONManager.getCateogryUrls();
            // Must be assigned before getMyCollection, whose preview pick reads it through
            // duplicatePreview.
            previews = WallpaperJSONManager.getCategoryPreviews();

            CategoryInfo myInfo = getMyCollection();
            if(myInfo != null) info.add(myInfo);

            // Remote entries are added only when all three lists exist, and they are read by one
            // shared index, so previews and urls need at least as many items as categories.
            if(categories != null && previews != null && urls != null) {
                int size = categories.size();
                for(int i = 0; i < size; i++) {
                    CategoryInfo categoryInfo = new CategoryInfo();
                    categoryInfo.title = categories.get(i);
                    categoryInfo.preview = previews.get(i);
                    categoryInfo.url = urls.get(i);

                    info.add(categoryInfo);
                }
            }
        }
        return info;
    }

    private static CategoryInfo getMyCollection() {
        CategoryInfo myInfo = new CategoryInfo();
        // The public "wallpapers" folder plus "/MY_WALLS/", created when absent.
        File mDir = new File(Environment.getExternalStoragePublicDirectory("wallpapers"), "/MY_WALLS/");
        if (!mDir.exists()) mDir.mkdirs();
        // list() is null when the folder cannot be made or read.
        String[] names = mDir.list();
        int size = names == null ? 0 : names.length;
        if (mDir.exists() && size > 0) {
            myInfo.title = "My Collection";
            myInfo.preview = getPreview(mDir);
            // The url is the marker "local" instead of a remote address.
            myInfo.url = "local";
        } else {
            myInfo = null;
        }
        return myInfo;
    }

    // Picks a random local file whose name is not already used as a category preview; when
    // every name is used, the last file drawn
    private static String getPreview(File dataSrc) {
        List<File> list = new ArrayList<>();
        list.addAll(Arrays.asList(dataSrc.listFiles()));
        String previewString = "";
        boolean isDuplicate = false;

        while(!isDuplicate && !list.isEmpty()) {
            // getRand() gives 1..size of the files left, so subtracting 1 yields an index into them.
            // A file drawn is not drawn again. "local" is prefixed directly to the absolute path, e.g.
            // "local/storage/.../a.jpg".
            previewString = "local" + list.remove(getRand(list.size()) - 1).toString();
            String check = previewString.substring(previewString.lastIndexOf("/") + 1, previewString.length());
            if(!duplicatePreview(check)) {
                isDuplicate = true;
            } else {
                isDuplicate = false;
            }
        }

        return previewString;
    }

    /**
     * Compares base names only, so "local/x/a.jpg" and a remote preview ending in "/a.jpg" count
     * as the same.
     */
    private static boolean duplicatePreview(String name) {
        for(String s : previews) {
            String check = s.substring(s.lastIndexOf("/") + 1, s.length());
            if(check.equals(name)) return true;
        }
        return false;
    }

    private static int getRand(int size) {
        // nextInt excludes its upper bound, hence size + 1.
        return ThreadLocalRandom.current().nextInt(1, size + 1);
    }

}
