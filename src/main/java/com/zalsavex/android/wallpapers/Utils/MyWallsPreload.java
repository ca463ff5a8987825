/*
 * Provides one shared adapter that lists the file names in Utils.MY_WALLS_DIR and ends with a
 * marker entry for adding content. The constructor creates the folder if needed and starts a
 * background load. load rebuilds the adapter from the folder each time it runs, either on a
 * background task or, through reload, on the caller's thread. getInstance must run before the
 * other calls, because load reads the folder field the constructor sets.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.content.Context;
import android.os.AsyncTask;

import com.zalsavex.android.wallpapers.adapters.MyWallsAdapter;

import java.io.File;
import java.lang.ref.WeakReference;

public class MyWallsPreload {
    private static final String TAG = MyWallsPreload.class.getCanonicalName();
    static MyWallsPreload mWallsPreload;
    static MyWallsAdapter wallsAdapter;

    static File mCollectionDirectory;
    static File[] mWallpapers;

    public static MyWallsPreload getInstance(Context context) {
        if(mWallsPreload == null) {
            mWallsPreload = new MyWallsPreload(context);
        }
        return mWallsPreload;
    }

    /**
     * Starts a background load when no adapter exists and returns the field as it is at that
     * moment, so a first call can return null before the task finishes.
     */
    public static MyWallsAdapter getWallsAdapter(Context context) {
        if(wallsAdapter == null) {
          initialize(context);
        }
        return wallsAdapter;
    }

    /**
     * Loads on the calling thread and always reports true.
     */
    public static boolean reload(Context context) {
        load(context);
        return true;
    }

    public static void reloadAsync(Context context) {
        AsyncLoadTask task = new AsyncLoadTask(context);
        task.execute("");
    }

    private MyWallsPreload(Context context) {
        mCollectionDirectory = new File(Utils.MY_WALLS_DIR);
        if(!mCollectionDirectory.exists()) mCollectionDirectory.mkdir();
        initialize(context);
    }

    private static void initialize(Context context) {
        AsyncLoadTask task = new AsyncLoadTask(context);
        task.execute("");
    }

    private static class AsyncLoadTask extends AsyncTask<String, String, String> {

        private final WeakReference<Context> cRef;

        public AsyncLoadTask(Context context) {
            this.cRef = new WeakReference<Context>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // The Context may already have been released when this runs, in which case null is
            // passed on to the adapter.
            load(cRef.get());
            return "result";
        }

    }

    static void load(Context context) {
        mWallpapers = mCollectionDirectory.listFiles();

        if(mWallpapers == null || mWallpapers.length == 0) {
            String[] noContent = new String[1];
            noContent[0] = "ADD_SOME_MORE_CONTENT_PLEAsE";
            wallsAdapter = new MyWallsAdapter(context, noContent);
        } else {
            // One extra slot at the end for the "add more" entry
            String[] fileArray = new String[mWallpapers.length + 1];

            // Three files give ["a", "b", "c", marker]: indices below the file count take names,
            // and the last index takes the marker.
            for(int i = 0, v = fileArray.length; i < v; i++) {
                if(i < mWallpapers.length) {
                    fileArray[i] = mWallpapers[i].getName();
                } else {
                    fileArray[i] = "ADD_SOME_MORE_CONTENT_PLEAsE";
                }
            }
            wallsAdapter = new MyWallsAdapter(context, fileArray);
        }
    }



}
