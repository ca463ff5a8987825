/*
 * Keeps a shared static list of image file paths found under the camera folder on external storage
 * and refreshes it in the background. The first getInstance call runs initialize, which starts an
 * AsyncFileLoader scan and a FileObserver on the camera directory; each CREATE event for a name
 * other than ".probe" starts another full scan. Each loader walks the directory tree on a worker
 * thread, collecting every file path. Then, on the main thread, it clears mPhotoList and refills
 * it with the paths that match its image pattern. reinitialize expects initialize to have run
 * already, because it stops mObserver before starting over.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoPreload {

    private static PhotoPreload mPhotoPreload;
    /**
     * Only onPostExecute writes to this list. getPhotos hands out this same object, so callers see
     * it cleared and refilled after each scan.
     */
    static List<String> mPhotoList = new ArrayList<String>();

    private static final boolean DEBUG_LOCAL = false;
    /**
     * Replaced on every initialize and kept here so that reinitialize can stop the current
     * watcher.
     */
    private static FileObserver mObserver;
    private static final String TAG = PhotoPreload.class.getCanonicalName();

    /**
     * Created lazily with no synchronization; the constructor calls initialize, so the first call
     * also starts the first scan and the watcher.
     */
    public static PhotoPreload getInstance() {
        if (mPhotoPreload == null) {
            mPhotoPreload = new PhotoPreload();
        }
        return mPhotoPreload;
    }

    public static String getPhotoDir() {
        return (Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
    }

    public static boolean hasPhotos() {
        return !mPhotoList.isEmpty();
    }

    public static List<String> getPhotos() {
        return mPhotoList;
    }

    /**
     * mObserver stays null until initialize has run, so this needs getInstance to have been called
     * first.
     */
    public static void reinitialize() {
        // force stop the observer
        mObserver.stopWatching();
        initialize();
    }

    private PhotoPreload() {
        initialize();
    }

    private static void initialize() {
        AsyncFileLoader task = new AsyncFileLoader();
        // The argument is not read by doInBackground.
        task.execute("");
        final String photoPath = getPhotoDir();

        mObserver = new FileObserver(photoPath) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE) {
                    if (!file.equals(".probe")) {
                        Log.d(TAG, "File created [" + photoPath + file + "]");
                        // Re-index the whole photo directory on every new file
                        AsyncFileLoader task = new AsyncFileLoader();
                        task.execute("");
                    }
                }
            }
        };
        mObserver.startWatching();
    }

    static class AsyncFileLoader extends AsyncTask<String, String, String> {

        /**
         * The whole path must match: for example "/storage/DCIM/Camera/IMG_1.JPG" passes because
         * (?i) ignores the case of the extension, while a path containing any whitespace fails
         * because [^\s]+ must cover everything before the extension.
         */
        final static String IMAGE_REGEX_PATTERN = "([^\\s]+(\\.(?i)(jpg|png|gif|bmp))$)";
        final static String[] DIRECTORY_INCLUDES = {"/DCIM/Camera/"};

        private Matcher matcher;
        private Pattern pattern;
        private File mDir = Environment.getExternalStorageDirectory();

        /**
         * Gathers every non-directory path from all levels of the walk; the contains check skips
         * duplicates, at a linear cost per file.
         */
        private LinkedList<String> fileMap = new LinkedList<String>();
        /**
         * Stops a subfolder from being walked twice within one loader.
         */
        private List<String> indexed = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            pattern = Pattern.compile(IMAGE_REGEX_PATTERN);
        }

        @Override
        protected String doInBackground(String... arg) {
            // Walks depth-first: each DirectoryIndex constructor lists one folder and then calls
            // newSearchIndex with its subfolders, which builds a DirectoryIndex for each of them.
            for (String directory: DIRECTORY_INCLUDES) {
                new DirectoryIndex(new File(mDir + directory));
            }
            // doInBackground only ever returns this non-empty string, so onPostExecute always
            // rebuilds the list.
            return "result";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !TextUtils.isEmpty(result)) {
                mPhotoList.clear();
                for (String image : fileMap) {
                    if (validate(image)) {
                        mPhotoList.add(image);
                    }
                }
            }
        }

        // Test the supplied path against IMAGE_REGEX_PATTERN
        private boolean validate(final String image) {
            matcher = pattern.matcher(image);
            return matcher.matches();
        }

        void newSearchIndex(List<String> folderMap) {
            for (String directory : folderMap) {
                if (!indexed.contains(directory)) {
                    new DirectoryIndex(new File(directory));
                    indexed.add(directory);
                }
            }
        }

        private class DirectoryIndex {
            List<String> folderMap = new ArrayList<String>();

            public DirectoryIndex(File directory) {
                File[] filelist = directory.listFiles();
                // listFiles returns null for a missing or unreadable directory, and then nothing
                // is added and nothing is walked further.
                if (filelist != null && filelist.length > 0) {
                    for (File file : filelist) {
                        final String filename = file.toString();

                        if (file.isDirectory()) {
                            folderMap.add(filename);
                        } else if (!fileMap.contains(filename)) {
                            fileMap.add(filename);
                        }
                    }
                    newSearchIndex(folderMap);
                }
            }
        }
    }
}
