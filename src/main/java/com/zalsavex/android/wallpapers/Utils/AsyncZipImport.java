/*
 * Imports a zip archive of images while a blocking progress dialog is shown. The archive is
 * extracted on a background thread into a folder under Utils.BASE_DIRECTORY. Back on the main
 * thread, that folder is walked for image files, and each one is copied into Utils.MY_WALLS_DIR.
 * The walk fills fileMap through DirectoryIndex and newSearchIndex, and indexed keeps any
 * subfolder from being walked twice. Afterwards it refreshes live wallpaper content, rebuilds
 * AdapterPreload state and broadcasts "REFRESH_GRIDVIEW".
 */
package com.zalsavex.android.wallpapers.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyncZipImport extends AsyncTask<String, String, String> {
    private static final boolean DEBUG_LOCAL = true;
    private static final String TAG = AsyncZipImport.class.getCanonicalName();
    /**
     * Weak so the task does not keep the launching Context alive while it runs.
     */
    private final WeakReference<Context> cRef;
    private final File mUnzipDirectory;
    private final File mFile;
    private Matcher matcher;
    private Pattern pattern;

    List<String> fileMap = new ArrayList<>();
    List<String> indexed = new ArrayList<>();
    ProgressDialog pd;

    public AsyncZipImport(Context context, String file, String directory) {
        this.mFile = new File(file);
        // The folder is named after the archive with ".zip" removed, e.g. "pack.zip" gives
        // BASE_DIRECTORY + "/pack".
        this.mUnzipDirectory = new File(Utils.BASE_DIRECTORY + "/" + directory.replace(".zip", ""));
        this.cRef = new WeakReference<Context>(context);

        if(DEBUG_LOCAL) {
            Log.e(TAG, "file " + mFile.toString());
            Log.e(TAG, "unzip directory = " + mUnzipDirectory.toString());
        }
    }


    @Override
    protected void onPreExecute() {
        if(DEBUG_LOCAL) Log.e(TAG, "initializing file loader");

        // Matches a whole path with no whitespace that ends in jpg, png, gif or bmp in any case,
        // e.g. "/sd/x/Sky.JPG" but not "/sd/my x/sky.png".
        pattern = Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|gif|bmp))$)");

        pd = new ProgressDialog(cRef.get(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pd.setTitle(R.string.import_title);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable so it cannot be dismissed during extraction; onPostExecute closes it on
        // both outcomes.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.setProgressNumberFormat(null);
        pd.setProgressPercentFormat(null);
        pd.setMessage("Loading image content");
        pd.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        // A failed extraction returns null, so onPostExecute only closes the dialog.
        try {
            Utils.unzip(mFile.toString(), mUnzipDirectory.toString());
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e.toString());
            return null;
        }
        // Any non-empty string tells onPostExecute that extraction succeeded.
        return "result";
    }

    @Override
    protected void onPostExecute(String result) {
        if(result != null && !TextUtils.isEmpty(result)) {

            // Built only for its side effect of filling fileMap, nested folders included.
            new DirectoryIndex(mUnzipDirectory);
            File destination = new File(Utils.MY_WALLS_DIR);

            for(String image : fileMap) {
                // Copies keep only the base name, so same-named images from different folders get
                // the same destination path.
                String mFilename = image.substring(image.lastIndexOf("/") + 1, image.length());
                Utils.copyTo(image, destination.getPath() + "/" + mFilename);
             }

            if(mUnzipDirectory.exists()) mUnzipDirectory.delete();
            if (pd != null) pd.cancel();

            LiveWallpaperService.updateLiveWallpaperContent();
            // getInstance runs first so AdapterPreload has its Context before reset rebuilds the
            // adapters, which then find the newly copied files.
            AdapterPreload.getInstance(cRef.get());
            AdapterPreload.reset();
            Intent refreshLocalContent = new Intent("REFRESH_GRIDVIEW");
            cRef.get().sendBroadcast(refreshLocalContent);
        } else if (pd != null) {
            pd.cancel();
        }
    }

    private boolean validate(String mime) {
        matcher = pattern.matcher(mime);
        return matcher.matches();
    }

    /**
     * DirectoryIndex calls back here for its subfolders, so the walk covers the whole tree
     * depth-first, each folder once.
     */
    void newSearchIndex(List<String> mMap) {
        for(String s : mMap) {
            if(!indexed.contains(s)) {
                new DirectoryIndex(new File(s));
                indexed.add(s);
            }
        }
    }

    /**
     * Each instance lists one folder, adding matching image paths to the outer fileMap and
     * collecting subfolders to walk next.
     */
    class DirectoryIndex {

        List<String> folderMap = new ArrayList<>();

        public DirectoryIndex(File directory) {

            // listFiles is null when the archive held nothing, so no folder was made.
            File[] files = directory.listFiles();
            if(files != null && files.length > 0) {
                for (File file : files) {
                    String path = file.toString();

                    if (file.isDirectory()) folderMap.add(path);
                    else if (!fileMap.contains(path) && validate(path)) {
                        if(DEBUG_LOCAL) Log.e(TAG, "IMAGE FOUND: " + path);
                        fileMap.add(path);
                    }
                }

                if(!folderMap.isEmpty()) newSearchIndex(folderMap);
            }
        }
    }

}
