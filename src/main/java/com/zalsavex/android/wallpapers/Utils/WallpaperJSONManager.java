/*
 * Fetches JSON listings over HTTP and keeps their fields in static parallel lists shared across
 * the app. Creating the singleton starts a background fetch of the category list, which
 * loadCategories splits into per-category lists. loadCategory or saveCategory fetch one category's
 * JSON. loadCategory(JSONObject) then runs on the main thread to fill the paper lists, join the
 * paper URLs into the preference chosen by side, and open a screen. A failed download falls back
 * to the JSON last stored under PREVIOUS_JSON_INFO, and mProcessing, exposed by processing(), is
 * raised when a task starts and lowered once parsing ends.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.ui.LiveWallpaperSettings;
import com.zalsavex.android.wallpapers.ui.SettingsActivity;
import com.zalsavex.android.wallpapers.ui.StartActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperJSONManager {

    private static final String TAG = WallpaperJSONManager.class.getCanonicalName();
    /**
     * Address of the category list that the constructor and resetJSONContent fetch.
     */
    final static String STATIC_CATEGORY_LIST = "https://content.example/wallpapers/categories.json";
    /**
     * The five categories_ lists are parallel: loadCategories adds one element to each per
     * category, using "!" for a missing field, so they stay the same length.
     */
    static List<String> categories_names = new ArrayList<>();
    static List<String> categories_objects = new ArrayList<>();
    static List<String> categories_urls = new ArrayList<>();
    static List<String> categories_previews = new ArrayList<>();
    static List<String> categories_numbers = new ArrayList<>();
    /**
     * The six category and paper lists describe the category loaded by loadCategory; the paper
     * lists hold one element per wallpaper, while category_name gets one entry per load.
     * resetCategoryInformation empties all six before each category fetch.
     */
    static List<String> category_name = new ArrayList<>();
    static List<String> category_papers = new ArrayList<>();
    static List<String> paper_authors = new ArrayList<>();
    static List<String> paper_thumbnails = new ArrayList<>();
    static List<String> paper_urls = new ArrayList<>();
    static List<String> paper_numbers = new ArrayList<>();
    /**
     * Directory for the downloaded live wallpaper images, set from Utils.LIVE_WALLS_DIR by the
     * constructor and emptied by AsyncSaveURLTask before each save.
     */
    static File mLiveWallsDir;
    private static WallpaperJSONManager mManager;
    /**
     * Context from the first getInstance call; loadCategory and AsyncSaveURLTask start activities
     * with it.
     */
    static Context mContext;

    /**
     * Creates the single instance lazily; later calls ignore their context argument, so mContext
     * stays the first context passed.
     */
    public static WallpaperJSONManager getInstance(Context context) {
        if (mManager == null) {
            mManager = new WallpaperJSONManager(context);
        }
        return mManager;
    }

    /**
     * Constructing the manager immediately starts the first category fetch in the background;
     * doInBackground does not read the empty string passed to execute.
     */
    private WallpaperJSONManager(Context c) {
        mContext = c;
        mLiveWallsDir = new File(Utils.LIVE_WALLS_DIR);
        AsyncJSONLookupTask task = new AsyncJSONLookupTask(STATIC_CATEGORY_LIST, true);
        task.execute("");
    }

    /**
     * Starts another category fetch. Its results replace the current category lists.
     */
    public static void resetJSONContent() {
        AsyncJSONLookupTask task = new AsyncJSONLookupTask(STATIC_CATEGORY_LIST, true);
        task.execute("");
    }

    /**
     * Returns the shared list itself rather than a copy, so callers see it refilled by a later
     * fetch.
     */
    public static List<String> getCategories() {
        return categories_names;
    }

    public static List<String> getCategoryPreviews() {
        return categories_previews;
    }

    public static List<String> getCateogryUrls() {
        return categories_urls;
    }

    /**
     * Copies the category URLs into a new array in list order; an empty list gives a zero-length
     * array.
     */
    public static String[] getCategoriesUrls() {
        String[] urls = new String[categories_urls.size()];
        int e = 0;
        for (String url : categories_urls) {
            urls[e] = url;
            e++;
        }
        return urls;
    }

    /**
     * Copies the paper URLs of the loaded category into a new array in list order, so later
     * changes to paper_urls do not affect it.
     */
    public static String[] getPaperUrls() {
        String[] urls = new String[paper_urls.size()];
        int e = 0;
        for (String url : paper_urls) {
            urls[e] = url;
            e++;
        }
        return urls;
    }

    /**
     * Bundles the six lists by position: 0 name, 1 papers, 2 authors, 3 thumbnails, 4 urls, 5
     * numbers; callers read them by that index.
     */
    public static List<List<String>> getPackedCategoryInfo() {
        List<List<String>> PackagedInfo = new ArrayList<>();
        PackagedInfo.add(category_name);
        PackagedInfo.add(category_papers);
        PackagedInfo.add(paper_authors);
        PackagedInfo.add(paper_thumbnails);
        PackagedInfo.add(paper_urls);
        PackagedInfo.add(paper_numbers);
        return PackagedInfo;
    }

    /**
     * Set in onPreExecute and cleared by loadCategories or loadCategory, or when the category list
     * is not valid JSON.
     */
    static boolean mProcessing;

    /**
     * Refills the five category lists with one element for every array entry, so index i refers to
     * the same category in all of them, and a second call replaces the earlier entries. This runs
     * on the background thread from doInBackground.
     */
    static void loadCategories(JSONObject jObject) {
        try {
            // The array is read before the lists are cleared, so if "categories" is missing the
            // exception is thrown first and the old lists stay as they were.
            JSONArray jArray = jObject.getJSONArray("categories");
            categories_names.clear();
            categories_objects.clear();
            categories_urls.clear();
            categories_previews.clear();
            categories_numbers.clear();

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject oneObject = jArray.getJSONObject(i);

                try {
                    // Each field has its own try, so one missing key adds "!" instead of skipping
                    // the entry, keeping index i aligned. Example: an entry without "icon" adds
                    // its name, object, url and number, and "!" to categories_previews.
                    String name = oneObject.getString("category");
                    categories_names.add(name);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    categories_names.add("!");
                }

                try {
                    String object = oneObject.getString("object");
                    categories_objects.add(object);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    categories_objects.add("!");
                }

                try {
                    String url = oneObject.getString("url");
                    categories_urls.add(url);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    categories_urls.add("!");
                }

                try {
                    String preview = oneObject.getString("icon");
                    categories_previews.add(preview);
                } catch (JSONException e4) {
                    e4.printStackTrace();
                    categories_previews.add("!");
                }

                try {
                    String number = oneObject.getString("number");
                    categories_numbers.add(number);
                } catch (JSONException e5) {
                    e5.printStackTrace();
                    categories_numbers.add("!");
                }
            }
        } catch (JSONException e) {
            Log.e("JSONException", "Error: " + e.toString());
        }
        // Reached whether parsing worked or not, so a missing array still ends processing.
        mProcessing = false;
    }

    public static class AsyncJSONLookupTask extends AsyncTask<String, String, String> {
        private final String mURL;
        /**
         * True only for the category-list fetch; it makes doInBackground call loadCategories,
         * while a single-category fetch leaves jObject for onPostExecute.
         */
        private final boolean isCategoryList;
        String result = "";
        /**
         * Parsed response, written on the background thread and read by the anonymous subclasses
         * in onPostExecute; it stays null if parsing failed.
         */
        JSONObject jObject;

        public AsyncJSONLookupTask(String URL, boolean isCategoryList) {
            mURL = URL;
            this.isCategoryList = isCategoryList;
        }

        @Override
        protected void onPreExecute() {
            mProcessing = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // No form parameters are added, so the request is a POST with an empty url-encoded
            // body.
            ArrayList<NameValuePair> param = new ArrayList<>();
            InputStream is = null;
            boolean error = false;

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(mURL);
                httppost.setEntity(new UrlEncodedFormEntity(param));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

            } catch (UnsupportedEncodingException uee) {
                Log.e("UnsupportedEncodingException", uee.toString());
                uee.printStackTrace();
                result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                error = true;
            } catch (ClientProtocolException cpe) {
                Log.e("ClientProtocolException", cpe.toString());
                cpe.printStackTrace();
                result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                error = true;
            } catch (IllegalStateException ise) {
                Log.e("IllegalStateException", ise.toString());
                ise.printStackTrace();
                result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                error = true;
            } catch (IOException ioe) {
                Log.e("IOException", ioe.toString());
                ioe.printStackTrace();
                result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                error = true;
            }

            if (is != null && !error) {
                StringBuilder sBuilder = new StringBuilder();

                try {
                    // Reads with an 8-character buffer and appends a newline after every line, so
                    // a one-line response "{}" becomes "{}\n".
                    try (BufferedReader bReader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8)) {
                        String line;

                        while ((line = bReader.readLine()) != null) {
                            sBuilder.append(line + "\n");
                        }

                        result = sBuilder.toString();
                    }
                } catch (Exception e) {
                    Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
                    result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                } finally {
                    try {
                        // Closed in finally, so the stream is released even when reading fails.
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            try {
                // Parsing happens here on the background thread for both kinds of fetch.
                jObject = new JSONObject(result);
                if (isCategoryList) {
                    loadCategories(jObject);
                }
            } catch (JSONException e) {
                Log.e("JSONException", "Error: " + e.toString());
                // Only the category-list fetch clears the flag here; a single-category fetch
                // clears it in loadCategory, which then finds jObject null.
                if (isCategoryList) mProcessing = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stores the response for the next failed download, and a fallback result is saved
            // back unchanged. The anonymous tasks in loadCategory and saveCategory override this
            // method, so single-category responses are not stored.
            if (result != null && !TextUtils.isEmpty(result)) {
                WallPreferenceManager.saveString(SharedPrefKeys.PREVIOUS_JSON_INFO, result);
            }
        }
    }

    /**
     * Fetches one category's JSON. onPreExecute empties the six category lists before the
     * download, then onPostExecute runs loadCategory on the main thread with the parsed object.
     * side chooses the preference to fill, and fromCustomizeFragment chooses the screen to open.
     */
    public static void loadCategory(String URL, String name, int side, int fromCustomizeFragment) {
        AsyncJSONLookupTask task = new AsyncJSONLookupTask(URL, false) {
            @Override
            protected void onPreExecute() {
                mProcessing = true;
                resetCategoryInformation();
            }

            @Override
            protected void onPostExecute(String result) {
                loadCategory(jObject, name, side, fromCustomizeFragment);

                if (result != null && !TextUtils.isEmpty(result)) {
                }
            }
        };
        task.execute("");
    }

    /**
     * Builds the same task as loadCategory(String, ...) with the same overrides, so the two calls
     * behave alike.
     */
    public static void saveCategory(String URL, String name, int side, int fromCustomizeFragment) {
        AsyncJSONLookupTask task = new AsyncJSONLookupTask(URL, false) {
            @Override
            protected void onPreExecute() {
                mProcessing = true;
                resetCategoryInformation();
            }

            @Override
            protected void onPostExecute(String result) {
                loadCategory(jObject, name, side, fromCustomizeFragment);

                if (result != null && !TextUtils.isEmpty(result)) {
                }
            }
        };
        task.execute("");
    }

    /**
     * Empties the six lists of the current category; the category tasks call it in onPreExecute so
     * a new load does not append to the old wallpapers.
     */
    public static void resetCategoryInformation() {
        category_name.clear();
        category_papers.clear();
        paper_authors.clear();
        paper_thumbnails.clear();
        paper_urls.clear();
        paper_numbers.clear();
    }

    public static void loadCategory(JSONObject jObject, String name, int side, int fromCustomizeFragment) {
        // A download that gave no JSON leaves jObject null: nothing is saved.
        if (jObject == null) {
            mProcessing = false;
            return;
        }

        try {
            // Unlike loadCategories, nothing is cleared here; the lists rely on
            // resetCategoryInformation having run in the task's onPreExecute.
            JSONArray jArray = jObject.getJSONArray("category_title");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject oneObject = jArray.getJSONObject(i);

                try {
                    // Each field falls back to "!" on its own, so the five paper lists keep one
                    // element per wallpaper; a "!" in paper_urls is joined and saved like any URL.
                    String author = oneObject.getString("author");
                    paper_authors.add(author);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    paper_authors.add("!");
                }

                try {
                    String paper = oneObject.getString("paper");
                    category_papers.add(paper);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    category_papers.add("!");
                }

                try {
                    String preview = oneObject.getString("preview");
                    paper_thumbnails.add(preview);
                } catch (JSONException e4) {
                    e4.printStackTrace();
                    paper_thumbnails.add("!");
                }

                try {
                    String url = oneObject.getString("url");
                    paper_urls.add(url);
                } catch (JSONException e5) {
                    e5.printStackTrace();
                    paper_urls.add("!");
                }

                try {
                    String number = oneObject.getString("number");
                    paper_numbers.add(number);
                } catch (JSONException e5) {
                    e5.printStackTrace();
                    paper_numbers.add("!");
                }
            }

            // Added after the array is read; if "category_title" is missing, the exception skips
            // this, the save and the screen change.
            category_name.add(name);

            // Joins the URLs with ';' between them and none after the last. ["a","b","c"] gives
            // "a;b;c", a single URL gives just that URL, and an empty list gives an empty string.
            StringBuilder builder = new StringBuilder();
            int l = 0;
            for (String s : paper_urls) {
                builder.append(s);
                if (l != (paper_urls.size() - 1)) {
                    builder.append(";");
                }
                l++;
            }

            // side picks the preference: 0 left panel, 1 right panel, 2 live wallpaper, 3 dream
            // left, 4 dream right. Any other value saves nothing but still schedules the screen
            // change.
            switch (side) {
                case 0: {
                    WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_CONTENT, builder.toString());
                    AdapterPreload.reset();
                    break;
                }
                case 1: {
                    WallPreferenceManager.saveString(SharedPrefKeys.RIGHT_PANEL_CONTENT, builder.toString());
                    AdapterPreload.reset();
                    break;
                }
                case 2: {
                    WallPreferenceManager.saveString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT, builder.toString());
                    // For the live wallpaper the images are downloaded to mLiveWallsDir, and the
                    // early return skips the delayed screen change; AsyncSaveURLTask opens
                    // LiveWallpaperSettings itself. mProcessing drops before the images are saved.
                    AsyncSaveURLTask task = new AsyncSaveURLTask();
                    task.execute("");
                    mProcessing = false;
                    return;
                }
                case 3: {
                    WallPreferenceManager.saveString(SharedPrefKeys.DREAM_LEFT_PANEL_CONTENT, builder.toString());
                    AdapterPreload.reset();
                    break;
                }
                case 4: {
                    WallPreferenceManager.saveString(SharedPrefKeys.DREAM_RIGHT_PANEL_CONTENT, builder.toString());
                    AdapterPreload.reset();
                    break;
                }
            }

            // A Handler built without a looper uses the current thread's looper, here the main
            // thread, since this runs from onPostExecute. Our activity starts 300 ms later:
            // fromCustomizeFragment 0 opens SettingsActivity, 1 opens StartActivity, and other
            // values open nothing.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fromCustomizeFragment == 0) {
                        Intent intent = new Intent(mContext, SettingsActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else if (fromCustomizeFragment == 1) {
                        Intent intent = new Intent(mContext, StartActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }, 300);
        } catch (JSONException e) {
            Log.e("JSONException", "Error: " + e.toString());
        }
        mProcessing = false;
    }

    public static class AsyncSaveURLTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the download and deletes each entry in the directory,
            // so images from an earlier, longer list do not remain. listFiles returns null when
            // the directory is missing or cannot be read.
            File[] files = mLiveWallsDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                int i = 0;
                for (String url : paper_urls) {
                    // File names follow list position: three URLs give file_0, file_1 and file_2.
                    ImageUtils.saveLocalBitmap(url, new File(mLiveWallsDir + "/file_" + Integer.toString(i)));
                    i++;
                }
            } catch (ConcurrentModificationException ignored) {
                // Another category load changed the list: not every file was saved.
                return null;
            }
            return "result";
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground returns null when the list changed while the files were saved.
            if (result != null && !TextUtils.isEmpty(result)) {
                // Reached only after every URL in the list was saved.
                LiveWallpaperService.updateLiveWallpaperContent();

                Intent intent = new Intent(mContext, LiveWallpaperSettings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Lets callers check whether a fetch started by this class is still being parsed.
     */
    public static boolean processing() {
        return mProcessing;
    }
}
