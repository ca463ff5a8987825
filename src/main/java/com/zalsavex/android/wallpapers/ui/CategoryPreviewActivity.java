/*
 * Previews the wallpapers of one category and lets the user assign that category to a panel.
 * onCreate reads url, name, panel and customize_fragment from the launching intent. For a remote
 * url, an AsyncJSONLookupTask downloads the JSON, loadCategory turns it into mURLS, and
 * onPostExecute hands that array to PreviewAdapter; for a local url, the files of the MY_WALLS
 * folder are listed instead. The select button leads, directly or after a confirmation, to
 * handleSetCategory, which saves the name and, when online, stores or imports the content and
 * shows a progress dialog. paper_urls is shared between the task and loadCategory.
 */
package com.zalsavex.android.wallpapers.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.NetworkReceiver;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.Utils.WallpaperJSONManager;
import com.zalsavex.android.wallpapers.adapters.PreviewAdapter;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.ui.views.ExpandableHeightGridView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class CategoryPreviewActivity extends Activity {
    private static final String TAG = CategoryPreviewActivity.class.getCanonicalName();

    @Bind(R.id.gridView1)
    ExpandableHeightGridView gridView;

    @Bind(R.id.select_button)
    ImageButton mButton;

    @Bind(R.id.container)
    RelativeLayout mLayout;

    @Bind(R.id.category_text)
    TextView mCategoryText;

    /**
     * Static, so the adapter reference belongs to the class rather than to each activity instance.
     */
    static PreviewAdapter mAdapter;
    /**
     * Entries handed to PreviewAdapter: either the urls from loadCategory or local file paths
     * prefixed with local.
     */
    String[] mURLS;
    /**
     * Set only in handleSetCategory and cancelled in onPause, since setCancelable(false) keeps the
     * user from closing it.
     */
    ProgressDialog pd;
    /**
     * Collects category urls for loadCategory. The AsyncJSONLookupTask constructor clears it, so
     * each lookup starts from an empty list.
     */
    List<String> paper_urls = new ArrayList<String>();

    /**
     * Slot taken from the panel extra, as handleSetCategory's keys show: 0 left, 1 right, 2 live
     * wallpaper, 3 dream left, 4 dream right. It is -1 when the extra is absent.
     */
    int mLocation = -1;
    String name = "";
    String url = "";
    int fromCustomizeFragment = 0;

    /**
     * Applies the fast fade after the default back handling closes the screen.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();

        this.finish();

        this.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_gridview_activity);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        mLocation = intent.getIntExtra("panel", -1);
        fromCustomizeFragment = intent.getIntExtra("customize_fragment", 0);

        gridView.setExpanded(false);

        mCategoryText.setText(name);

        final Activity activity = this;
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a remote category for the live wallpaper slot asks for confirmation first.
                // Every other case, including local folders, goes straight to handleSetCategory.
                if (mLocation == 2 && !url.startsWith("local")) {

                    new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setIcon(R.drawable.drop_notify)
                            .setTitle(activity.getString(R.string.set_category))
                            .setMessage(activity.getString(R.string.set_category_warning))
                            .setCancelable(true)

                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The network is checked again when the user confirms. If it
                                    // is gone, the user is sent to LiveWallpaperSettings in a new
                                    // task instead of importing.
                                    if (NetworkReceiver.hasInternetAvailable(activity)) {
                                        handleSetCategory();
                                    } else {
                                        Toast.makeText(activity, "error: network was lost",
                                                200).show();
                                        Intent intent = new Intent(activity, LiveWallpaperSettings.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }

                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();

                } else {
                    handleSetCategory();
                }
            }
        });
        // Remote categories load off the main thread, while local ones are listed synchronously
        // from external storage.
        if (!url.startsWith("local")) {
            // onPostExecute runs on the main thread after doInBackground has filled mURLS. The
            // adapter is therefore built from the finished array, and then the container fades to
            // full opacity over 250 ms.
            AsyncJSONLookupTask task = new AsyncJSONLookupTask(url) {
                @Override
                protected void onPostExecute(String result) {
                    mAdapter = new PreviewAdapter(CategoryPreviewActivity.this, mURLS);
                    gridView.setAdapter(mAdapter);
                    mLayout.animate().alpha(1.0f).setDuration(250).start();
                }
            };
            task.execute("");
        } else {
            File mDir = new File(Environment.getExternalStoragePublicDirectory("wallpapers"),
                    "/MY_WALLS/");

            // The folder is created when missing, before it is listed below.
            if (!mDir.exists()) mDir.mkdirs();

            int size = mDir.listFiles().length;
            mURLS = new String[size];

            int i = 0;
            for (File file : mDir.listFiles()) {
                // Keeps the same local prefix that the category url uses; for example, /p/a.jpg
                // becomes local/p/a.jpg.
                mURLS[i] = "local" + file.toString();
                i++;
            }
            mAdapter = new PreviewAdapter(this, mURLS);
            gridView.setAdapter(mAdapter);
        }
    }

    /**
     * Fetches the category JSON with an empty form POST to mURL and fills mURLS on the background
     * thread. result carries the raw JSON back to onPostExecute.
     */
    class AsyncJSONLookupTask extends AsyncTask<String, String, String> {

        JSONObject jObject;
        String result = "";
        private final String mURL;

        public AsyncJSONLookupTask(String URL) {
            mURL = URL;

            // Clearing here, on the thread that creates the task, empties the shared list before
            // loadCategory appends to it in doInBackground.
            paper_urls.clear();
        }

        @Override
        protected String doInBackground(String... params) {

            boolean interrupted = false;

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            //http post
            InputStream isr = null;
            // Any failure to connect or to get the entity falls back to the JSON saved under
            // PREVIOUS_JSON_INFO and sets interrupted, which skips the stream read below.
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(mURL);
                httppost.setEntity(new UrlEncodedFormEntity(param));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                isr = entity.getContent();
            } catch (UnsupportedEncodingException e) {
                Log.e("UnsupportedEncodingException", e.toString());
                e.printStackTrace();
                result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                interrupted = true;
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException", e.toString());
                e.printStackTrace();
                result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                interrupted = true;
            } catch (IllegalStateException e) {
                Log.e("IllegalStateException", e.toString());
                e.printStackTrace();
                result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                interrupted = true;
            } catch (IOException e) {
                Log.e("IOException", e.toString());
                e.printStackTrace();
                result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                interrupted = true;
            }
            //convert response to string
            if (isr != null && !interrupted) {
                try {
                    // Reads line by line and adds a newline after each line, so result holds the
                    // whole body. A read error falls back to the saved JSON, as the connection
                    // errors above do.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "utf-8"), 8)) {
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {
                        Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
                        result = WallPreferenceManager.getString(SharedPrefKeys.PREVIOUS_JSON_INFO);
                    }
                } finally {
                    // The stream is closed whether or not reading succeeded, and a failure to
                    // close is ignored.
                    try {
                        isr.close();
                    } catch (IOException ignore) {

                    }
                }
            }

            // If result is not valid JSON, jObject stays null and loadCategory returns an empty
            // array, which leaves the grid empty.
            try {
                jObject = new JSONObject(result);
            } catch (JSONException e) {
                Log.e("JSONException", "Error: " + e.toString());
            }

            // mURLS is written here on the background thread and then read by onPostExecute.
            mURLS = loadCategory(jObject, "TEST");

            return result;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pd != null) {
            pd.cancel();
        }
    }

    /**
     * Finishing on stop drops this screen from the back stack once something else, such as
     * SettingsActivity, covers it.
     */
    @Override
    public void onStop() {
        super.onStop();

        this.finish();

        this.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    /**
     * Returns one entry per element of "category_title": its "url", or "!" when that is absent.
     * For example, three elements where the second has no url give {a, "!", c}. If the array
     * itself, or the JSON, is missing, the result is empty.
     */
    String[] loadCategory(JSONObject jObject, String name_selected) {
        String[] mString = new String[0];
        if (jObject == null) return mString;
        try {

            JSONArray jArray = jObject.getJSONArray("category_title");

            // now work through this array; entries without a url are marked with "!"

            for (int i = 0, count = jArray.length(); i < count; i++) {
                // An element that is not an object throws to the outer catch. The whole result is
                // then empty, even when earlier elements had urls.
                JSONObject j = jArray.getJSONObject(i);
                try {
                    String url = j.getString("url");
                    paper_urls.add(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    paper_urls.add("!");
                }

            }


            // Copies all of paper_urls, not only this call's entries, so anything left in the list
            // from an earlier call would also appear here.
            mString = new String[paper_urls.size()];

            int index = 0;
            for (String str : paper_urls) {
                mString[index] = str;
                index++;
            }

        } catch (JSONException e) {
            Log.e("JSONException", "Error: " + e.toString());
        }

        return mString;
    }

    /**
     * Saves the category name under the key for mLocation. When online, it then stores the content
     * or starts an import and shows a progress dialog. An mLocation outside 0 to 4 saves no name.
     */
    void handleSetCategory() {

        File mDir = new File(Utils.MY_WALLS_DIR);

        switch (mLocation) {
            case 0:
                WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_NAME, name);
                break;
            case 1:
                WallPreferenceManager.saveString(SharedPrefKeys.RIGHT_PANEL_NAME, name);
                break;
            case 2:
                WallPreferenceManager.saveString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT_NAME, name);
                break;
            case 3:
                WallPreferenceManager.saveString(SharedPrefKeys.DREAM_LEFT_PANEL_NAME, name);
                break;
            case 4:
                WallPreferenceManager.saveString(SharedPrefKeys.DREAM_RIGHT_PANEL_NAME, name);
                break;
        }

        // The name is saved before this network check, so it is kept even when the offline toast
        // is all that follows.
        if (NetworkReceiver.hasInternetAvailable(this)) {
            //if it's local, then it's easy!
            if (url.startsWith("local")) {
                // Joins every file path in the folder with semicolons and no trailing separator;
                // for example, files a, b and c give a;b;c.
                StringBuilder mString = new StringBuilder();

                int mMax = mDir.listFiles().length;
                int i = 0;

                for (File file : mDir.listFiles()) {
                    mString.append(file.toString());
                    if (i != mMax - 1)
                        mString.append(";");

                    i++;
                }

                // Only the live wallpaper slot also tells LiveWallpaperService to reload its
                // content after saving.
                switch (mLocation) {
                    case 0:
                        WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_CONTENT, mString.toString());
                        break;
                    case 1:
                        WallPreferenceManager.saveString(SharedPrefKeys.RIGHT_PANEL_CONTENT, mString.toString());
                        break;
                    case 2:
                        WallPreferenceManager.saveString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT, mString.toString());
                        LiveWallpaperService.updateLiveWallpaperContent();
                        break;
                    case 3:
                        WallPreferenceManager.saveString(SharedPrefKeys.DREAM_LEFT_PANEL_CONTENT, mString.toString());
                        break;
                    case 4:
                        WallPreferenceManager.saveString(SharedPrefKeys.DREAM_RIGHT_PANEL_CONTENT, mString.toString());
                        break;
                }

                // The preload is obtained and then reset before SettingsActivity opens.
                AdapterPreload.getInstance(this);
                AdapterPreload.reset();

                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            } else if (mLocation == 2) {
                WallpaperJSONManager.saveCategory(url, name, mLocation, 2);
            } else {
                WallpaperJSONManager.loadCategory(url, name, mLocation, fromCustomizeFragment);
            }

            // The dialog is shown for local, live and other imports alike. It is indeterminate,
            // with the number and percent labels removed, and it is cancelled when the activity
            // pauses.
            pd = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pd.setTitle(R.string.import_title);

            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setProgressNumberFormat(null);
            pd.setProgressPercentFormat(null);
            pd.setMessage(this.getString(R.string.loading) + " " + name);
            pd.show();
        } else {
            Toast.makeText(this, "error: network was lost", 200).show();
        }
    }
}
